package eu.telvato.aplikace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: MainActivity in Robolectric, its host here, with the portal stand-in running,
 * and saves a picture of its window to target/spustit.png. Not a test; run it by name:
 * mvn test -Dtest=Spustit [-Dobrazovka=TAG], TAG being a home button's tag (e.g. tagJidelnicek).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Spustit extends AplikaceTestBase {

    @Test
    public void spustit() throws Exception {
        spust();
        String obrazovka = System.getProperty("obrazovka");
        if (obrazovka != null) {
            klikni(obrazovka);
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                idle();
            }
        }
        View okno = activity.getWindow().getDecorView();
        Bitmap obrazek = Bitmap.createBitmap(okno.getWidth(), okno.getHeight(), Bitmap.Config.ARGB_8888);
        okno.draw(new Canvas(obrazek));
        try (FileOutputStream soubor = new FileOutputStream("target/spustit.png")) {
            obrazek.compress(Bitmap.CompressFormat.PNG, 100, soubor);
        }
        System.out.println("Okno aplikace: target/spustit.png");
    }
}
