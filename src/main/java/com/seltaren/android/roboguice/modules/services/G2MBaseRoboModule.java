/*
 * A Guice module that binds the meeting, session, authentication, navigation and video interfaces
 * to their implementations. Interfaces bound with to() get an instance of the named class, while
 * those bound with toProvider() are built by that provider's get method each time they are
 * requested. configure also asks Guice to inject the static members of six classes when the
 * injector is created, so those classes can use bindings from static code.
 */
package com.seltaren.android.roboguice.modules.services;

import com.seltaren.android.presentation.HallwayFragment;
import com.seltaren.android.revuu.IG2MController;
import com.google.inject.AbstractModule;

import unnamed.G2MControllerBinder;
import unnamed.VideoSessionControllerProvider;
import unnamed.InviteEmailSender;
import unnamed.JoinService;
import unnamed.MainFragmentController;
import unnamed.MeetingFlowSessionProvider;
import unnamed.WebinarRegistrationProvider;
import unnamed.MeetingNavigator;
import unnamed.MeetingService;
import unnamed.MeetingServiceImpl;
import unnamed.MeetingSession;
import unnamed.JoinMeetingFlow;
import unnamed.VideoSessionController;
import unnamed.MeetingSessionProvider;
import unnamed.ServiceResolver;
import unnamed.SessionLookupApi;
import unnamed.SessionRequestApi;
import unnamed.SharedInstanceProvider;
import unnamed.StartEndMeetingUtil;
import unnamed.UserAuthApi;
import unnamed.UserAuthenticator;
import unnamed.WebinarRegistration;

/**
 * Guice bindings for G2MApplication.
 */
public class G2MBaseRoboModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MeetingService.class).toProvider(SharedInstanceProvider.class);
        bind(JoinMeetingFlow.class).toProvider(MeetingFlowSessionProvider.class);
        bind(WebinarRegistration.class).toProvider(WebinarRegistrationProvider.class);
        // MainFragmentController implements MeetingNavigator here and is also a static-injection
        // target below, so its static members are injected apart from any instance made for this
        // binding.
        bind(MeetingNavigator.class).to(MainFragmentController.class);
        bind(SessionLookupApi.class).to(ServiceResolver.class);
        bind(SessionRequestApi.class).to(JoinService.class);
        bind(UserAuthApi.class).to(UserAuthenticator.class);
        // The app's IG2MController interface is served by G2MControllerBinder wherever it is
        // injected.
        bind(IG2MController.class).to(G2MControllerBinder.class);
        bind(MeetingSession.class).toProvider(MeetingSessionProvider.class);
        bind(VideoSessionController.class).toProvider(VideoSessionControllerProvider.class);
              
        // Static injectees
        requestStaticInjection(MeetingService.class);
        requestStaticInjection(StartEndMeetingUtil.class);
        requestStaticInjection(HallwayFragment.class);
        requestStaticInjection(MeetingServiceImpl.class);
        requestStaticInjection(InviteEmailSender.class);
        requestStaticInjection(MainFragmentController.class);
    }
}
