/*
 * Stand-in for the permissions library's fragment (not served): a plain android.app.Fragment.
 */
package com.hjq.permissions;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}
