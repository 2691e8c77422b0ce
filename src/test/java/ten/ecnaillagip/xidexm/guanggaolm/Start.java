package ten.ecnaillagip.xidexm.guanggaolm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

//The README's start command (mvn test -Dtest=Start): launches the launcher activity under Robolectric,
//with the backend stand-in running, and prints what its screen shows.
public class Start extends Fixture {
    @Test
    public void launch() {
        Activity activity = Robolectric.buildActivity(Loginwx.class).setup().get();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views, with all their children, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so they print their text too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces: a child of the content view prints with four.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
