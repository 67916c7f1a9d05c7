package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Its code is not in this commit: a plain screen titled by its manifest label.
 */
public final class ForumProfileActivity extends Activity {
}
