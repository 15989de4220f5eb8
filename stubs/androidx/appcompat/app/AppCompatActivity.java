// Stand-in for androidx.appcompat's AppCompatActivity, which Cordova's CordovaActivity extends:
// the served AAR needs resources and R classes that only Android's Gradle build makes.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
