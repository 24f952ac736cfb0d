/*
 * Hands out one WebinarSessionInfo for the whole process, created and member-injected on the first
 * getInfo call under the class lock; get and every later call return that same object.
 */
package unnamed;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

/**
 * Provides the shared webinar registration info.
 */
public class WebinarRegistrationProvider implements Provider<WebinarRegistration> {

	private static WebinarRegistration info;
	
	@Inject
	private Injector injector;

	@Override
	public WebinarRegistration get() {
		return getInfo();
	}
	
	public synchronized WebinarRegistration getInfo() {
		synchronized (WebinarRegistrationProvider.class) {
			if (info == null) {
				info = new WebinarSessionInfo();
				injector.injectMembers(info);
			}
			return info;
		}
	}

}
