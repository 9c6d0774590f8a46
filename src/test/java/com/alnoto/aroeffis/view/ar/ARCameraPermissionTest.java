/*
 * Checks how MainActivity answers when the camera permission is refused for the drawer's
 * nav_surround entry. Selecting the entry must first ask for the camera. A denial, passed back
 * with the request's own code, must then show the camera_permission_denied toast rather than start
 * the AR view.
 */
package com.alnoto.aroeffis.view.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import at.zenvebex.android.R;
import at.zenvebex.mapin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARCameraPermissionTest {

    @Test
    public void aRefusedCameraPermissionForTheDrawersArViewShowsTheMessage() {
        // Location is granted up front, so the last permission request read after the selection is
        // expected to be the camera's.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();

        map.onNavigationDrawerItemSelected(R.drawable.nav_surround);
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The request code and permission list go back unchanged so the activity can match this
        // answer to its own request; the single result denies the one camera permission.
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });

        assertEquals(map.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        // The last activity started is the system's permission request, not the AR view.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(map).getNextStartedActivity().getAction());
    }
}
