/*
 * Stand-in for the uni-app host (not served): the host's launcher activity, which shows the app's
 * pages. Here it is a plain activity.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
