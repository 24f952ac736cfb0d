/*
 * Drives one settings container through the FragmentManager. showRoot swaps in the application
 * settings page without a back-stack entry. onClick swaps in the page for the clicked view's id
 * and pushes that transaction on the back stack, and popFragment undoes one push. currentFragment
 * follows the page placed last or, after a pop, whatever the manager finds in the container.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;
import com.seltaren.android.presentation.settings.AboutGoToMeetingFragment;
import com.seltaren.android.presentation.settings.ApplicationSettingsFragment;
import com.seltaren.android.presentation.settings.CopyrightFragment;
import com.seltaren.android.presentation.settings.MeetingInfoFragment;
import com.seltaren.android.presentation.settings.PersonalInfoFragment;
import com.seltaren.android.presentation.settings.PrivacyPolicyFragment;
import com.seltaren.android.presentation.settings.TosFragment;
import com.seltaren.android.presentation.settings.VersionFragment;

import roboguice.inject.ContextSingleton;

/**
 * One instance per context. It shows the settings pages in the activity's settings_container: the
 * application settings page at the root, and the page of each clicked row on top of it.
 */
@ContextSingleton
public class SettingsNavigator implements View.OnClickListener {

    @Inject private FragmentManager fragmentManager;
    @Inject private ApplicationSettingsFragment applicationSettings;
    @Inject private MeetingInfoFragment meetingInfo;
    @Inject private PersonalInfoFragment personalInfo;
    @Inject private AboutGoToMeetingFragment about;
    @Inject private VersionFragment version;
    @Inject private TosFragment termsOfService;
    @Inject private PrivacyPolicyFragment privacyPolicy;
    @Inject private CopyrightFragment copyright;

    /**
     * This stays null until showRoot, onClick or popFragment sets it, and getCurrentFragment falls
     * back to the root page while it is null.
     */
    private Fragment currentFragment;

    public void showRoot() {
        currentFragment = applicationSettings;
        // There is no addToBackStack call, so popFragment never undoes this replacement.
        fragmentManager.beginTransaction().replace(R.id.settings_container, applicationSettings).commit();
    }

    /** The page shown last; the root page until another is shown. */
    public Fragment getCurrentFragment() {
        return currentFragment == null ? applicationSettings : currentFragment;
    }

    /**
     * Returns false when the root page is shown, so there was nothing to pop.
     */
    public boolean popFragment() {
        // Each click in onClick adds one entry and showRoot adds none. For example, after two
        // clicks two pops return true and a third returns false.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        // The immediate pop runs the transaction now, so the lookup on the next line sees the
        // restored page, not the one being removed.
        fragmentManager.popBackStackImmediate();
        currentFragment = fragmentManager.findFragmentById(R.id.settings_container);
        return true;
    }

    @Override
    public void onClick(View view) {
        Fragment page;
        switch (view.getId()) {
            case R.id.session_info: page = meetingInfo; break;
            case R.id.personal_info: page = personalInfo; break;
            case R.id.about_g2m: page = about; break;
            case R.id.version: page = version; break;
            case R.id.terms_of_service: page = termsOfService; break;
            case R.id.privacy_policy: page = privacyPolicy; break;
            case R.id.copyright: page = copyright; break;
            // Any other view id is ignored: nothing is replaced and currentFragment is unchanged.
            default: return;
        }
        // This is set before commit, and commit runs later, so for a short time currentFragment
        // names a page the container does not show yet.
        currentFragment = page;
        // Every click adds an entry, even when the same page is already shown, so each one needs
        // its own pop.
        fragmentManager.beginTransaction().replace(R.id.settings_container, page).addToBackStack(null).commit();
    }
}
