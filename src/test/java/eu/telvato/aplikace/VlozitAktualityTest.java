package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VlozitAktualityTest extends AplikaceTestBase {

    static String prijato() {
        try {
            File soubor = new File(PortalRunner.PORTAL, "prijato.txt");
            return soubor.exists() ? new String(Files.readAllBytes(soubor.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The block of the form that the stand-in received with that line in it. */
    static String formular(String radek) {
        // Waits until the line appears with a newline on both sides, so a partial line never
        // matches.
        cekej(() -> prijato().contains("\n" + radek + "\n"));
        for (String blok : prijato().split("\n\n")) {
            // Splitting on blank lines drops the newline after a block's last line, which the
            // endsWith branch covers. The appended "\n" lets callers search for "\nkey=value\n"
            // even for that last line: "POST /x\nnadpis=A" becomes "POST /x\nnadpis=A\n".
            if (blok.contains("\n" + radek + "\n") || blok.endsWith("\n" + radek)) return blok + "\n";
        }
        throw new AssertionError(radek);
    }

    void vypln(int id, String text) {
        ((EditText) najdi(id)).setText(text);
    }

    void odesli() {
        najdi(R.id.vlozitVlozit).performClick();
        idle();
    }

    /**
     * String.valueOf turns a missing title into "null", so a notification without a title cannot
     * throw here and never matches.
     */
    boolean oznameni(String titulek) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (titulek.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }

    static Uri obrazek(int sirka, int vyska) throws Exception {
        File soubor = File.createTempFile("obrazek", ".png");
        ImageIO.write(new BufferedImage(sirka, vyska, BufferedImage.TYPE_INT_RGB), "png", soubor);
        return Uri.fromFile(soubor);
    }

    @Test
    public void newsIsPostedWholeAndNotified() {
        spust();
        klikni(R.string.tagVlozitAktualitu);
        vypln(R.id.vlozitNadpis, "Nový automat ve vestibulu");
        vypln(R.id.vlozitMail, "student@example.cz");
        vypln(R.id.vlozitText, "Přibyl automat na kávu, čaj a šťávy.");
        odesli();

        String form = formular("nadpis=Nový automat ve vestibulu");
        // Each received block starts with the request line, which names the callback path.
        assertTrue(form.startsWith("POST /open_journalism/aktuality/callback\n"));
        assertTrue(form.contains("\nemail=student@example.cz\n"));
        assertTrue(form.contains("\nop=zveřejnit >>\n"));
        assertTrue(form.contains("\naktualita=Přibyl automat na kávu, čaj a šťávy.\n"));
        assertTrue(form.contains("\nform_id=aktuality\n"));
        // After a successful send the app is back on the home fragment.
        assertTrue(fragment() instanceof HomeFragment);
        // The notification may be posted later than the send, so it is waited for.
        cekej(() -> oznameni("Aktualita nadojena, děkujeme."));
    }

    @Test
    public void incompleteOrInvalidNewsIsNotSent() {
        spust();
        klikni(R.string.tagVlozitAktualitu);
        vypln(R.id.vlozitNadpis, "Neodeslaná aktualita");
        vypln(R.id.vlozitText, "Text");
        odesli();
        // The e-mail field is still empty, so the required-fields toast is expected.
        assertEquals("Nejsou vyplněná všechna povinná pole!!!", ShadowToast.getTextOfLatestToast());

        vypln(R.id.vlozitMail, "student@");
        odesli();
        assertEquals("Neplatný EMAIL", ShadowToast.getTextOfLatestToast());
        EditText mail = najdi(R.id.vlozitMail);
        // Focus is moved into the e-mail field and then away from it before its text colour is
        // checked.
        mail.requestFocus();
        najdi(R.id.vlozitText).requestFocus();
        assertEquals(Color.RED, mail.getCurrentTextColor());
        assertTrue(fragment() instanceof VlozitAktuality);
        assertFalse(prijato().contains("Neodeslaná aktualita"));
    }

    @Test
    public void photoFromTheGalleryIsScaledAndPosted() throws Exception {
        spust();
        // The options menu is built into a PopupMenu's menu so that the photo action can be
        // invoked without an action bar.
        PopupMenu popup = new PopupMenu(activity, najdi(R.id.oneFragment));
        activity.onCreateOptionsMenu(popup.getMenu());
        popup.getMenu().performIdentifierAction(R.id.foto_action, 0);
        idle();
        // Item 1 of the source dialog starts the gallery pick checked below; item 0 starts the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent vyber = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, vyber.getAction());
        // A text file holds no picture, so nothing is loaded and the send is refused with the
        // no-photo toast.
        Uri text = Uri.fromFile(File.createTempFile("text", ".txt")); // no picture
        shadowOf(activity).receiveResult(vyber, Activity.RESULT_OK, new Intent().setData(text));
        odesli();
        assertEquals("Není vložená fotografie!!!", ShadowToast.getTextOfLatestToast());

        najdi(R.id.vlozitObrazek).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        vyber = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 2400×1000 picture comes out at 1200×500, the width set to 1200 and the 2.4 ratio kept.
        shadowOf(activity).receiveResult(vyber, Activity.RESULT_OK, new Intent().setData(obrazek(2400, 1000)));
        Bitmap nahled = ((BitmapDrawable) ((ImageView) najdi(R.id.vlozitImage)).getDrawable()).getBitmap();
        assertEquals(1200, nahled.getWidth());
        assertEquals(500, nahled.getHeight());

        vypln(R.id.vlozitText, "Západ slunce nad kolejemi");
        odesli();
        String form = formular("body=Západ slunce nad kolejemi");
        assertTrue(form.startsWith("POST /open_journalism/ojfotky/callback\n"));
        assertTrue(form.contains("\nform_id=ojfotky\n"));
        // Takes the value after "fotka_resize=" (13 characters) up to the next line that starts a
        // lowercase key, then decodes it from Base64.
        String foto = form.substring(form.indexOf("fotka_resize=") + 13).split("\n[a-z_]+=")[0];
        byte[] jpeg = Base64.decode(foto, Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so the photo is sent as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        cekej(() -> oznameni("Fotka nadojena, děkujeme."));
    }

    /**
     * The device's media provider, as far as a camera capture needs it: for an app whose target is
     * below 30 the system hands the file:// output to it and gets a content uri back.
     */
    public static class Media extends ContentProvider {
        /**
         * The path passed in call, where the test then writes the captured picture as the camera
         * app would.
         */
        static String soubor;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            soubor = arg;
            Bundle vysledek = new Bundle();
            // Hands back a fixed content URI under EXTRA_STREAM as the stored image.
            vysledek.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return vysledek;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues hodnoty) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues hodnoty, String s, String[] a) { return 0; }
    }

    /**
     * The camera must resolve and the provider must be registered before spust, so they are set up
     * first.
     */
    @Test
    public void photoFromTheCameraIsScaled() throws Exception {
        ResolveInfo fotoaparat = new ResolveInfo();
        fotoaparat.activityInfo = new ActivityInfo();
        fotoaparat.activityInfo.packageName = "com.example.camera";
        fotoaparat.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), fotoaparat);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        spust();
        klikni(R.string.tagVlozitFoto);
        otoc(); // the source dialog is made anew

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult foceni = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foceni.intent.getAction());
        otoc(); // while the camera app is open
        // A 3000×1500 JPEG is written where the provider was told the output goes, standing in for
        // the camera app's capture.
        ImageIO.write(new BufferedImage(3000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", new File(Media.soubor));
        // The result carries no data intent, because the picture is found through the output file.
        shadowOf(activity).callOnActivityResult(foceni.requestCode, Activity.RESULT_OK, null);
        Bitmap nahled = ((BitmapDrawable) ((ImageView) najdi(R.id.vlozitImage)).getDrawable()).getBitmap();
        // 3000×1500 scales to 1200×600, the 2:1 ratio kept.
        assertEquals(1200, nahled.getWidth());
        assertEquals(600, nahled.getHeight());
    }

    @Test
    public void rulesButtonsOpenTheirRules() {
        spust();
        // Each pair holds a home button's tag name and a phrase its rules page must contain.
        String[][] formulare = {{"tagVlozitAktualitu", "Pravidla pro vkládání aktualit"}, {"tagVlozitFoto", "Pravidla pro vkládání fotek"}};
        for (String[] formular : formulare) {
            klikni(formular[0]);
            najdi(R.id.vlozitPravidla).performClick();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The rules dialog's custom view is a WebView, so its HTML is read from the shadow.
            WebView pravidla = (WebView) shadowOf(dialog).getView();
            assertTrue(shadowOf(pravidla).getLastLoadDataWithBaseURL().data.contains(formular[1]));
            dialog.dismiss();
            // Pops the form so the next tag is clicked from the screen the loop started on.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void aSharedPictureOpensThePhotoForm() throws Exception {
        Uri uri = obrazek(800, 600);
        Intent sdileni = new Intent(Intent.ACTION_SEND).setType("image/*");
        // The picture reaches the app only through ClipData, with no EXTRA_STREAM extra.
        sdileni.setClipData(ClipData.newRawUri("", uri));
        spust(sdileni);
        VlozitAktuality formular = (VlozitAktuality) fragment();
        // A shared picture opens the form with its "switch" argument set to 2, the same form the
        // photo tests use.
        assertEquals(2, formular.getArguments().getInt("switch"));
        // An 800-pixel-wide picture keeps its width, while the 2400 and 3000 wide ones above come
        // out at 1200.
        assertEquals(800, ((BitmapDrawable) ((ImageView) najdi(R.id.vlozitImage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void offlineSendingShowsTheDialog() {
        spust();
        klikni(R.string.tagVlozitAktualitu);
        offline();
        odesli();
        // Sending without a connection shows the dialog with the pripojeni_kteto message instead
        // of submitting.
        ukazujeDialog(R.string.pripojeni_kteto);
    }
}
