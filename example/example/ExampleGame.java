/*
 * Starts the SDK when the activity is created, with game id "1001" and portrait and notch
 * allowance both off, and stores the listener's result in answer so that a test can poll it.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;

/**
 * The example game: it starts the SDK and prints the answer.
 */
public class ExampleGame extends Activity {

    public String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheeOperate.init(this, new TheeOptions("1001", false, false), (success, code, message) -> {
            answer = "success=" + success + " code=" + code + " message=" + message;
            System.out.println("[example game] " + answer);
        });
    }
}
