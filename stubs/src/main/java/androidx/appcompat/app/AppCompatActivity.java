/*
 * Stand-in for androidx.appcompat (served only as an AAR): a plain FragmentActivity.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
