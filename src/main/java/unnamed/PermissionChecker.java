package unnamed;

import android.content.Context;

public class PermissionChecker {
    // PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
