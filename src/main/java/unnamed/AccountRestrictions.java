/*
 * Reports whether the user restriction against modifying accounts is set, read from UserManager
 * restrictions on API level 18 and later; older releases always get false.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

public class AccountRestrictions {
  public static boolean isAccountModificationBlocked(Context context) {
    if (Build.VERSION.SDK_INT >= 18) {
      UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
      Bundle restrictions = userManager.getUserRestrictions();
      return restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    } else {
      return false;
    }
  }
}
