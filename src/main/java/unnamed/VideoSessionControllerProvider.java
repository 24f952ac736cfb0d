/*
 * Guice provider that lazily builds one VideoSessionModel, injects its members, and returns it for
 * every VideoSessionController request.
 */
package unnamed;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

public class VideoSessionControllerProvider implements Provider<VideoSessionController> {
	
	private static VideoSessionController instance;
	
	@Inject
	private Injector injector;

	
	/**
	 * Returns the shared instance.
	 */
	@Override
	public VideoSessionController get() {
		return getInstance();
	}

	public VideoSessionController getInstance() {
		// The class lock guards the static field across all provider objects, so injection runs
		// once, using the injector of the first caller.
		synchronized (VideoSessionControllerProvider.class) {
			if (instance == null) {
				instance = new VideoSessionModel ();
				injector.injectMembers(instance);
			}

			return instance;
		}
	}

}
