package eu.telvato.aplikace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment vkládá aktuality na server, případně slouží pro vložení fotografie pro Open Journalism
 */
public class VlozitAktuality extends Fragment implements View.OnClickListener, CustomDialog.DialogClick,
        View.OnFocusChangeListener {
    //view, které zajišťuje správné zobrazení tohoto fragmentu
    //nastavení na vykonání úkolu (argument "switch")
    /*
     * 0 - Nastavení pro příspěvek přímo na web
     * 1 - Nastavení pro vložení fotografie v rámci Open Journalism
     * 2 - Nastavení pro vložení fotografie z předaného URI
     */
    View view;
    Logger log = Logger.getLogger("abcd");

    public VlozitAktuality() {
    }

    /**
     * @param nastaveni Nastavení 0 - aktualita, 1 - fotografie, 2 - fotografie z URI
     * @return Instance třídy
     */
    public static VlozitAktuality newInstance(int nastaveni) {
        // Only mode 0 or 1 makes sense here, because mode 2 needs a URI.
        Bundle bundle = new Bundle();
        bundle.putInt("switch", nastaveni);
        VlozitAktuality vlozitAktuality = new VlozitAktuality();
        vlozitAktuality.setArguments(bundle);
        return vlozitAktuality;
    }

    public static VlozitAktuality newInstance(int nastaveni, Uri data) {
        VlozitAktuality vlozitAktuality = new VlozitAktuality();
        Bundle bundle = new Bundle();
        bundle.putInt("switch", nastaveni);
        // data must not be null. It is stored as a string because the Bundle keeps the Uri in text
        // form.
        bundle.putString("uri", data.toString());
        vlozitAktuality.setArguments(bundle);
        return vlozitAktuality;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bitmap bitmap;
        //cesta k fotce, kterou fotoaparát ještě neukládal, přečká otočení
        if (savedInstanceState != null) fileUri = savedInstanceState.getString("fileUri");
        //nastavení nového layoutu
        switch (getArguments().getInt("switch")) {
            case 0:
                view = inflater.inflate(R.layout.vlozit_aktuality, container, false);
                //test jestli se nejedná o rotaci obrazovky, pokud se jedná o rotaci
                //znovu se načte obrázek
                if (savedInstanceState != null) {
                    // This is the JPEG that onSaveInstanceState stored under "vlozitImage".
                    byte[] byteArray = savedInstanceState.getByteArray("vlozitImage");
                    if (byteArray != null) {
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        ImageView imageView = (ImageView) view.findViewById(R.id.vlozitImage);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                break;
            //vkládání pro Open Journalism
            case 1:
                view = inflater.inflate(R.layout.vlozit_foto, container, false);
                // The source dialog opens only on first creation. After a rotation the saved image
                // is restored instead of asking again.
                if (savedInstanceState == null) showDialog();
                else {
                    byte[] byteArray = savedInstanceState.getByteArray("vlozitImage");
                    if (byteArray != null) {
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        ImageView imageView = (ImageView) view.findViewById(R.id.vlozitImage);
                        imageView.setImageBitmap(bitmap);
                    }
                }

                break;
            //vkládání pro Open Journalism
            case 2:
                view = inflater.inflate(R.layout.vlozit_foto, container, false);
                //inicializace
                InputStream imageStream;
                try {
                    // Mode 2 needs the "uri" argument, which only the two-argument newInstance
                    // supplies.
                    Uri uri = Uri.parse(getArguments().getString("uri"));
                    imageStream = getActivity().getContentResolver().openInputStream(uri);
                    //načtení bitmap
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    //soubor, který není obrázek, náhled nechá prázdný
                    if (bitmap == null) break;
                    //rezize obrázku
                    bitmap = resize(bitmap);
                    ((ImageView) view.findViewById(R.id.vlozitImage)).setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

        //nastavení listeneru pro jednotlivé buttony
        view.findViewById(R.id.vlozitVlozit).setOnClickListener(this);
        // Both layouts must contain all four of these ids, because the lookups are not
        // null-checked.
        view.findViewById(R.id.vlozitObrazek).setOnClickListener(this);
        view.findViewById(R.id.vlozitPravidla).setOnClickListener(this);
        view.findViewById(R.id.vlozitMail).setOnFocusChangeListener(this);
        return view;
    }
    //Regulární výraz pro email
    Pattern EMAIL = Pattern.compile("\\b[\\w.%-]+@[-.\\w]+\\.[A-Za-z]{2,}\\b");

    @Override
    public void onClick(View v) {

        //switch podle toho co bylo stistknuto
        switch (v.getId()) {
            case R.id.vlozitObrazek://Vkládání obrázku
                showDialog();
                break;
            //zahájení akce pro vložení aktuality
            case R.id.vlozitVlozit:

                //kontrola internetu
                if (!((MainActivity) getActivity()).kontrolaInternetu()) {
                    //vyvolání dialogového okna pro internet
                    ((MainActivity) getActivity()).dialogInternet(R.string.pripojeni_kteto);
                    return;
                }

                String nadpis = "";
                String mail = "";
                String obrazek = "";
                //načtení hodnot
                if (getArguments().getInt("switch") == 0) {
                    nadpis = ((EditText) view.findViewById(R.id.vlozitNadpis)).getText().toString();
                    mail = ((EditText) view.findViewById(R.id.vlozitMail)).getText().toString();
                }

                String textDokumentu = ((EditText) view.findViewById(R.id.vlozitText)).getText().toString();
                //Načtení obrázku z ImageView a převod do formátu base64 a vložení do proměnné obrazek
                ImageView imageView = (ImageView) view.findViewById(R.id.vlozitImage);
                if (imageView.getDrawable() != null) {
                    imageView.buildDrawingCache();
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 100 keeps recompression loss low, since the image may be decoded and
                    // encoded again after each rotation.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    //encode do base64
                    obrazek = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
                //kontrola
                if (getArguments().getInt("switch") != 0 && imageView.getDrawable() == null) {
                    Toast.makeText(getActivity(), "Není vložená fotografie!!!", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Mode 0 requires title, mail and text. In other modes mail stays "", so the mail
                // check below passes.
                if (getArguments().getInt("switch") == 0 && (nadpis.equals("") || mail.equals("") || textDokumentu.equals(""))) {
                    Toast.makeText(getActivity(), "Nejsou vyplněná všechna povinná pole!!!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty mail is accepted. Only a non-empty mail must match EMAIL.
                if (!EMAIL.matcher(mail).matches() && !mail.equals("")) {
                    Toast.makeText(getActivity(), "Neplatný EMAIL", Toast.LENGTH_SHORT).show();
                    return;
                }

                //post data
                List<NameValuePair> nameValuePair = new ArrayList<>();
                //vložení Mailu
                nameValuePair.add(new BasicNameValuePair("email", mail));
                // The "op" value and form_id make the request look like a submit of the matching
                // web form.
                nameValuePair.add(new BasicNameValuePair("op", "zve\u0159ejnit >>"));
                //+ přidání potřebných dat
                if (getArguments().getInt("switch") == 0) {
                    //+ vložení aktuality
                    nameValuePair.add(new BasicNameValuePair("aktualita", textDokumentu));
                    // form_id must agree with the URL chosen below for the same mode.
                    nameValuePair.add(new BasicNameValuePair("form_id", "aktuality"));
                } else {
                    //+ vložení popisu fotografie
                    nameValuePair.add(new BasicNameValuePair("body", textDokumentu));
                    nameValuePair.add(new BasicNameValuePair("form_id", "ojfotky"));
                }

                // Empty fields are left out of the request instead of being sent as empty values.
                if (!obrazek.equals("")) nameValuePair.add(new BasicNameValuePair("fotka_resize", obrazek));
                //+ vložení Nadpisu
                if (!nadpis.equals("")) nameValuePair.add(new BasicNameValuePair("nadpis", nadpis));

                //odeslání dat
                HttpReciveData httpReciveData = new HttpReciveData();
                //předání kontextu
                httpReciveData.fragmentActivity = getActivity();
                //nastavení typu příspěvku

                httpReciveData.i = getArguments().getInt("switch");

                // Mode 0 goes to the news endpoint, while modes 1 and 2 both go to the photo
                // endpoint.
                if (getArguments().getInt("switch") == 0) {
                    httpReciveData.url = "https://www.app.example/open_journalism/aktuality/callback";
                } else {
                    httpReciveData.url = "https://www.app.example/open_journalism/ojfotky/callback";
                }

                // The fragment is popped right after the request is started. The request is given
                // the activity, not this fragment's views.
                httpReciveData.execute(nameValuePair);
                //skovální softwarové klávesnice
                InputMethodManager imn = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imn.isAcceptingText())
                    imn.hideSoftInputFromWindow(view.findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //návrat zpět
                getFragmentManager().popBackStack();
                break;

            case R.id.vlozitPravidla:
                //Zobrazení pravidel
                CustomDialog dialog;
                // Mode 0 shows the rules for news, while modes 1 and 2 share the photo rules.
                if (getArguments().getInt("switch") == 0) {
                    dialog = CustomDialog.newInstanceWithAssets("pravidla_akt");
                } else {
                    dialog = CustomDialog.newInstanceWithAssets("pravidla_foto");
                }
                dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Umožňuje ukládání stavu fragmentu
     *
     * @param outState Bundle, do kterého se data ukládají
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileUri", fileUri);
        Bitmap bitmap;
        //načtení Rootoveho okna
        View rootView = getView();
        // getView is null before the view is created or after it is destroyed, and then nothing is
        // saved.
        if (rootView != null) {
            //uložení title
            if (getArguments().getInt("switch") == 0 && rootView.findViewById(R.id.vlozitNadpis) != null)
                outState.putString("vlozitNadpis", ((TextView) rootView.findViewById(R.id.vlozitNadpis)).getText().toString());

            if (getArguments().getInt("switch") == 0 && rootView.findViewById(R.id.vlozitMail) != null)
                outState.putString("vlozitMail", ((TextView) rootView.findViewById(R.id.vlozitMail)).getText().toString());

            //uložení Textu
            if (rootView.findViewById(R.id.vlozitText) != null)
                outState.putString("vlozitText", ((TextView) rootView.findViewById(R.id.vlozitText)).getText().toString());

            //Načtení obrázku z ImageView a uložení jako JPEG
            if (rootView.findViewById(R.id.vlozitImage) != null) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.vlozitImage);
                // An empty ImageView stores no key, so restoring finds null and leaves the preview
                // empty.
                if (imageView.getDrawable() != null) {
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    bitmap = drawable.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    outState.putByteArray("vlozitImage", bitmapdata);
                }
            }
        }
    }

    /**
     * Dialog, pro vkládání fotografie
     */
    private void showDialog() {
        // The order of the options fixes the indexes in dialogClick: 0 takes a photo, 1 picks from
        // the gallery.
        CustomDialog customDialog = CustomDialog.newInstance(1, new String[]{"Vyfotit", "Z galerie"});
        customDialog.dialogClick = this;
        customDialog.setTargetFragment(this, 0);
        customDialog.show(getFragmentManager(), null);
    }

    private void vlozitFoto() {
        //vytvoření intentu
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The result is told apart from a camera capture by SELECT_PHOTO in onActivityResult.
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);

    }

    /**
     * Proměnná fileUri, obsahuje odkaz na absolutní cestu k vytvořenému souboru
     */
    private String fileUri;
    /**
     * SELECT_PHOTO - proměnná pro výběř fotografie
     * CATCH_PHOTO - proměnná pro vyfocení fotografie
     */
    final int SELECT_PHOTO = 100;
    /**
     * The two codes must differ, because onActivityResult tells the sources apart only by this
     * value.
     */
    final int CATCH_PHOTO = 200;

    /**
     * Funkce, která zajistí převod a vložení fotografie
     *
     * @param requestCode funkce se vykoná, pokud je předaný kód SELECT_PHOTO nebo CATCH_PHOTO
     * @param resultCode  výsledek aktivity
     * @param data        úkolem této proměnné je přenese nahran fotografii
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continue when either an intent came back or a capture file exists. With EXTRA_OUTPUT
        // set, the camera app may return no intent, so fileUri alone then signals that a photo may
        // be waiting.
        if (data != null || fileUri != null) {
            Bitmap bitmap;
            ImageView imageView = (ImageView) view.findViewById(R.id.vlozitImage);
            switch (requestCode) {
                //výběr fotografie
                case SELECT_PHOTO:
                    // A gallery pick is delivered only in the intent. fileUri may still be set
                    // from an earlier capture, so it cannot stand in here.
                    if (data == null) break;
                    //inicializace
                    try {
                        final Uri imageUri = data.getData();
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                        //načtení bitmap
                        bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        //soubor, který není obrázek, náhled nemění
                        if (bitmap == null) break;
                        //rezize obrázku
                        bitmap = resize(bitmap);
                        //nastavení obrázku do náhledu
                        imageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                //vyfocení fotografie
                case CATCH_PHOTO:
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(fileUri, bmOptions);
                    //při zrušeném focení je soubor prázdný
                    if (bitmap != null) {
                        bitmap = resize(bitmap);
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Vytvoří soubor pro obrázek
     *
     * @return vrací vytvořený soubor obrázku
     * @throws IOException pokud soubor nelze vytvořit
     */
    private File createImageFile() throws IOException {
        // vytvoření časového rezaní
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        //název souboru
        String imageFileName = "JPEG_appFile" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random characters between the prefix and ".jpg", so two photos taken
        // in the same second still get different files. The file exists, empty, before the camera
        // writes into it.
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        // Uložení cesty souboru
        fileUri = image.getAbsolutePath();
        return image;
    }

    //fotografování s uložením do souboru
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing is started and no message is shown.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast toast = Toast.makeText(getActivity(), "There was a problem saving the photo...", Toast.LENGTH_SHORT);
                toast.show();
            }

            if (photoFile != null) {
                // With EXTRA_OUTPUT the full-size image is written to photoFile rather than
                // returned in the intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, CATCH_PHOTO);
            }
        }
    }

    /**
     * Funkce resize, změní velikost Bitmap, pokud je větší než 1200x1200
     *
     * @param bitmap vstupní Bitmap, nejčastěji také výstupní
     * @return pokud je Bitmap splňuje podmínku, je scalován na nastavenou velikost
     */
    private Bitmap resize(Bitmap bitmap) {
        //nastavení maxima výstupního rozlišení rozlišení pro obrázek
        if (bitmap.getWidth() > 1200 || bitmap.getHeight() > 1200) {
            // The longer side is scaled to 1200 and the aspect ratio is kept. For example,
            // 4000x3000 gives a ratio of 0.3 and a result of 1200x900, while 1500x1500 takes the
            // height branch and becomes 1200x1200.
            float ratio;
            if (bitmap.getWidth() > bitmap.getHeight())
                ratio = 1200f / bitmap.getWidth();
            else
                ratio = 1200f / bitmap.getHeight();
            int width = Math.round(bitmap.getWidth() * ratio);
            int height = Math.round(bitmap.getHeight() * ratio);
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // An image of 1200 or less on both sides is returned as the same object, unscaled.
        return bitmap;
    }

    @Override
    public void dialogClick(int polozka) {
        // The indexes follow the option order given in showDialog. Any other value does nothing.
        switch (polozka) {
            case 0:
                dispatchTakePictureIntent();
                break;
            case 1:
                vlozitFoto();
                break;
        }
    }

    private void vyfotitFoto() {
        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uložení cesty na kartu
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CATCH_PHOTO);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The mail is checked when focus leaves the field. An empty field counts as valid and is
        // shown in black.
        if (!hasFocus) {
            EditText editText = (EditText) view;
            String text = editText.getText().toString();
            if (!EMAIL.matcher(text).matches() && !text.equals("")) {
                editText.setTextColor(Color.RED);
                Toast.makeText(getActivity(), "Zadali jste neplatný EMAIL", Toast.LENGTH_SHORT).show();
            } else editText.setTextColor(Color.BLACK);
        }
    }
}
