/*
 * Hosts the wallet item screens in one of two layouts: a single pane, where the list, details and
 * add/edit fragments take turns in one container, or two panes, where the list stays put and
 * details or add/edit fill a right-hand pane. Each handler tells the layouts apart by checking for
 * fragmentContainer. Photo changes pass through default SharedPreferences: pickPhoto or
 * onActivityResult stores the row id and image URI under PHOTO_ROW_ID and PHOTO_IMAGE, and
 * saveItemTask2 reads them back in saveItem to update the database. In two-pane mode, edits, photo
 * saves and deletions restart the activity and leave select_row and selected_row_id behind, so
 * onResume can reselect the row. Deleting a wallet runs deleteWallet and then UpdateWalletsTask,
 * which clears the items and makes wallet1 the active table again.
 */
package com.jallerex.wallets;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jallerex.Helpers.InterstitialHelper;
import com.jallerex.Helpers.MenuSelectedHelper;
import com.jallerex.Helpers.SmartBannerHelper;
import com.jallerex.R;
import com.jallerex.core.MainActivity;
import com.jallerex.dialogs.HintDialog;
import com.jallerex.dialogs.MenuDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Implements the listener interfaces of its menu, hint, list, details and add/edit fragments, so
 * those fragments call back here instead of switching screens themselves.
 */
public class ManageWalletsActivity extends AppCompatActivity implements
        MenuDialog.MenuDialogFragmentListener, ItemListFragment.ItemListFragmentListener,
        DetailsFragment.DetailsFragmentListener,
        AddEditFragment.AddEditFragmentListener, HintDialog.HintDialogFragmentListener {

    /**
     * Key for the row id in the Bundle given to DetailsFragment; the id is stored with putLong.
     */
    public static final String ROW_ID = "row_id"; // fragment argument key
    ItemListFragment mItemListFragment;
    private MenuDialog dialog;
    private HintDialog hintDialog;
    DetailsFragment detailsFragment;
    AddEditFragment addEditFragment;
    /**
     * Records whether the last screen change went to the single-pane container; the value is
     * passed on to DetailsFragment and AddEditFragment and decides whether the "phone" preference
     * is set.
     */
    private boolean phoneMenu = false;
    /**
     * -1 means no row: saveItem and onActivityResult fall back to it when PHOTO_ROW_ID has not
     * been stored.
     */
    private long rowID = -1;
    /**
     * Preference keys that carry the chosen photo's row id and URI string from the photo chooser,
     * across the camera or gallery activity, into saveItem.
     */
    public static final String PHOTO_ROW_ID = "photo_row_id";
    public static final String PHOTO_IMAGE = "photo_image";
    public static final String WALLET_ONBOARD = "wallet_onboard";
    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera capture.
     */
    public static final int PICK_PHOTO_FROM_GALLERY = 1001; // request code
    public static final int CAPTURE_PHOTO_FROM_CAMERA = 1002; // request code
    Uri imageUri;
    String image, imageDecoded, activeTable, walletToDelete, defaultImage, defaultReverseImage;
    /**
     * Request codes matched in onRequestPermissionsResult to choose which refusal message to show.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2;
    private static final String TAG = "ManageWalletsActivity";

    // called when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        // Ads load on every creation, including recreation, because this runs before the early
        // return below.
        InterstitialHelper interstitialHelper = new InterstitialHelper(this);
        interstitialHelper.fetchInterstitial();

        SmartBannerHelper smartBannerHelper = new SmartBannerHelper(this);
        smartBannerHelper.fetchSmartBanner(findViewById(R.id.adView_layout));

        Button menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MenuDialog is made on each click; its choices come back through
                // onMenuButtonSelected.
                dialog = new MenuDialog();
                dialog.show(getSupportFragmentManager(), "menuDialog");
            }
        });

        // fragments are restored automatically when the activity is recreated
        if (savedInstanceState != null) {
            // Returning here also skips the manifest permission logging below, so that logging
            // runs only on a fresh start.
            return;
        }

        // if this is a single-pane (phone) layout, begin manipulating the fragments
        if (findViewById(R.id.fragmentContainer) != null) {
            // create ItemListFragment and add it to the activity using FragmentTransaction
            mItemListFragment = new ItemListFragment();
            // The list is added without addToBackStack, so it is the base of the single-pane
            // container, and the later replace calls stack on top of it.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, mItemListFragment);
            transaction.commit();

        }

        // Only writes log lines; its result feeds no other step.
        hasPermissionInManifest(this);
    }

    public void showOnBoardingHint() {
        // Shows the onboarding text in a HintDialog; its button comes back through
        // onGotItSelected.
        hintDialog = new HintDialog();
        Bundle args = new Bundle();
        args.putString("hintText", getString(R.string.wallet_onboarding));
        hintDialog.setArguments(args);
        hintDialog.show(this.getSupportFragmentManager(), "walletHintDialog");
    }

    @Override
    public void onGotItSelected() {
        // hintDialog is set only in showOnBoardingHint, so it is null in an activity recreated
        // with the hint showing; the restored dialog then dismisses itself after this call.
        if (hintDialog != null) hintDialog.dismiss();
    }

    //check to see if specific permission is requested in manifest
    private void hasPermissionInManifest(Context context) {
        String packageName = context.getPackageName();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // entries, which is null when none are requested, hence the null check below. A
            // NameNotFoundException is ignored, so nothing is logged in that case.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            Log.i(TAG, "declaredPermissions: " + declaredPermissions);
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals("android.permission.CAMERA")) {
                        Log.i(TAG, "Permission: " + p);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {}
    }

    // display a DetailsFragment when the user selects an item
    @Override
    public void onItemSelected(long rowID) {
        // if this is a single-pane (phone) layout, replace the fragment in the container
        if (findViewById(R.id.fragmentContainer) != null) {
            // phoneMenu is passed on to DetailsFragment, so it knows which layout it was opened
            // in.
            phoneMenu = true;
            displayItem(rowID, R.id.fragmentContainer, phoneMenu);
        } else { // if this is a two-pane layout, replace right-hand fragment
            phoneMenu = false;
            // Pops the previous right-pane transaction first, so repeated selections in two-pane
            // mode replace each other instead of piling up on the back stack.
            getSupportFragmentManager().popBackStack(); // remove top of back stack
            displayItem(rowID, R.id.rightPaneContainer, phoneMenu);
        }
    }

    // display a DetailsFragment
    private void displayItem(long rowID, int viewID, boolean phoneMenu) {
        detailsFragment = new DetailsFragment();

        Bundle arguments = new Bundle(); // create Bundle to store args
        arguments.putLong(ROW_ID, rowID); // store rowID
        arguments.putBoolean("phoneMenu", phoneMenu);
        // The id is read back out of the Bundle only for the log line; a missing key would log -1.
        long storedRowID = arguments.getLong(ROW_ID, -1);
        Log.i(TAG, "rowID " + storedRowID);
        detailsFragment.setArguments(arguments); // pass args

        // use a FragmentTransaction to display the fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace removes whatever fragment sits in viewID, which is the list in single pane or
        // the previous right-pane fragment in two panes, and addToBackStack lets a pop bring it
        // back.
        transaction.replace(viewID, detailsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onAddItem(View view) {
        // if this is a single-pane (phone) layout, replace the fragment in the container
        if (findViewById(R.id.fragmentContainer) != null) {
            phoneMenu = true;
            // Passing null arguments leaves the new AddEditFragment without a Bundle, which is how
            // adding an item is told apart from onEditItem's editing.
            displayAddEditFragment(R.id.fragmentContainer, null, phoneMenu);
        } else { // if this is a two-pane layout, replace right-hand fragment
            phoneMenu = false;
            displayAddEditFragment(R.id.rightPaneContainer, null, phoneMenu);
        }
    }

    public void onSwitchWallets(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WSF");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        WalletSelectFragment dialogFragment = new WalletSelectFragment();

        // Shows WalletSelectFragment as a dialog tagged WSF; the transaction passed to show is put
        // on the back stack, so popping it dismisses the dialog.
        dialogFragment.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "WSF");

    }

    @Override
    public void onEditItem(Bundle arguments) {
        // Same single- and two-pane split as onAddItem, but the Bundle from DetailsFragment is
        // forwarded, so the AddEditFragment opens on an existing item.
        if (findViewById(R.id.fragmentContainer) != null) { // single pane
            phoneMenu = true;
            displayAddEditFragment(R.id.fragmentContainer, arguments, phoneMenu);
        } else { // two panes
            phoneMenu = false;
            displayAddEditFragment(R.id.rightPaneContainer, arguments, phoneMenu);
        }
    }

    private void displayAddEditFragment(int viewID, Bundle arguments, boolean phoneMenu) {
        if (phoneMenu) {
            // This method only sets the "phone" preference to true and never clears it, so it
            // stays true once single-pane editing has happened.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("phone", true).apply();
        }
        addEditFragment = new AddEditFragment();

        if (arguments != null) { // editing existing item
            addEditFragment.setArguments(arguments);
        }

        // use a FragmentTransaction to display the AddEdit fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(viewID, addEditFragment);
        transaction.addToBackStack(null);
        transaction.commit(); // causes AddEditFragment to display
    }

    public void showWalletSelectFragment() {
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        // The removal of an existing WSF dialog is committed at once, so the old picker goes
        // before a fresh one is shown under the same tag.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WSF");
        if (prev != null) {
            ft.remove(prev).commit();
        }

        WalletSelectFragment dialogFragment = new WalletSelectFragment();

        dialogFragment.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "WSF");

    }

    public void showAreYourSureDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("AYS2");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AreYouSureFragment dialogFragment = new AreYouSureFragment();

        // AreYouSureFragment is shown as a dialog tagged AYS2, on a back-stack transaction, the
        // same way as the wallet picker.
        dialogFragment.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "AYS2");


    }

    public void deleteWallet() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If wallet_to_delete was never stored, "none" is used, and it then matches none of the
        // wallet_N_active flags in UpdateWalletsTask.
        walletToDelete = sharedPreferences.getString("wallet_to_delete", "none");
        // active_table is set to the wallet being deleted before UpdateWalletsTask runs
        // deleteAllItems, and the task later sets it back to wallet1. activeTable reads the value
        // straight back, so it holds the wallet being deleted.
        sharedPreferences.edit().putString("active_table", walletToDelete).apply();
        activeTable = sharedPreferences.getString("active_table", "wallet1");

        // The toast appears before the deletion task has run.
        Toast.makeText(this, "Wallet deleted", Toast.LENGTH_SHORT).show();

        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        // Closes the wallet picker, if it is shown, so it does not stay up during the deletion.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WSF");
        if (prev != null) {
            ft.remove(prev).commit();
        }

        // The deletion runs off the main thread; the task's onPostExecute then restarts the
        // activity.
        new UpdateWalletsTask().execute(new Void[0]);
    }

    // update GUI after user deletes an item
    @Override
    public void onItemDeleted() {
        // Only two-pane mode restarts the activity after a deletion; in single pane the screen is
        // left as it is and only the toast shows.
        if (findViewById(R.id.fragmentContainer) == null) {
            finish(); // restart this activity
            startActivity(getIntent());
        }

        Toast.makeText(this, "Item deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPickPhoto(long rowID, Uri currentImageUri, Uri defaultImageUri) {
        Log.i(TAG, "default image Uri is " + defaultImageUri);
        pickPhoto(rowID, currentImageUri, defaultImageUri);
    }

    private void pickPhoto(long rowID, Uri currentImageUri, Uri defaultImageUri) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The row id and current image URI are saved before the chooser appears, because camera
        // and gallery results arrive later in onActivityResult. The front and back choices
        // overwrite PHOTO_IMAGE, while Cancel leaves the current image stored. currentImageUri
        // must be non-null, since toString is called on it.
        sharedPreferences.edit().putLong(PHOTO_ROW_ID, rowID).apply();
        sharedPreferences.edit().putString(PHOTO_IMAGE, currentImageUri.toString()).apply();

        Log.i(TAG, "ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA = " + ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA));
        Log.i(TAG, "ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE = " + ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // These labels are both the text shown and the keys the click handler compares with
        // equals, so a label changed here must also change in its matching branch below.
        final CharSequence[] items = {"Obverse (front) image", "Reverse (back) image", "Take photo with camera", "Choose from photo library", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change or create a new photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take photo with camera")) {
                    // Capture needs both CAMERA and WRITE_EXTERNAL_STORAGE. Otherwise the missing
                    // ones are requested, and the user must pick this item again after granting
                    // them, because onRequestPermissionsResult starts no capture.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // permission already granted
                        Intent photoCaptureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(photoCaptureIntent, CAPTURE_PHOTO_FROM_CAMERA);
                    } else { // permission has not been granted
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { // permission has not been granted
                            // request the CAMERA permission
                            // ask the user for the permission to use the Camera
                            ActivityCompat.requestPermissions(ManageWalletsActivity.this, new String[] { Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
                            // request the WRITE_EXTERNAL_STORAGE permission
                            // ask the user for the permission to use the Storage if it isn't already granted
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ManageWalletsActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                            }
                        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { // permission has not been granted
                            //request the WRITE_EXTERNAL_STORAGE permission
                            // ask the user for the permission to use the Storage
                            ActivityCompat.requestPermissions(ManageWalletsActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                            // request the CAMERA permission if it isn't already granted
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // ask the user for the permission to use the Camera
                                ActivityCompat.requestPermissions(ManageWalletsActivity.this, new String[] { Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
                            }
                        }
                    }
                } else if (items[item].equals("Choose from photo library")) {
                    // Gallery picking depends on WRITE_EXTERNAL_STORAGE only; it then opens
                    // ACTION_PICK over external MediaStore images, limited to image types, through
                    // a chooser.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // permission already granted
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_PHOTO_FROM_GALLERY);
                    } else { // permission has not been granted
                        // request the WRITE_EXTERNAL_STORAGE permission
                        // ask the user for the permission to use the Storage
                        ActivityCompat.requestPermissions(ManageWalletsActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                    }
                } else if (items[item].equals("Obverse (front) image")) {
                    dialog.dismiss();
                    Log.i(TAG, "Use front image selected");
                    // The string form of defaultImageUri is used as is; the literal "no_image", in
                    // any case, means the item has no default picture, and nothing is saved.
                    defaultImage = defaultImageUri.toString();
                    if (defaultImage.equalsIgnoreCase("no_image")) {
                        Toast.makeText(getApplicationContext(), "no image found", Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreferences.edit().putString(PHOTO_IMAGE, defaultImage).apply();
                        new saveItemTask2().execute();
                    }
                } else if (items[item].equals("Reverse (back) image")) {
                    dialog.dismiss();
                    Log.i(TAG, "Use back image selected");
                    defaultImage = defaultImageUri.toString();
                    defaultReverseImage = defaultImage;
                    // Worked case: a URI ending in "coin1.png" loses its last five characters,
                    // "1.png", and gains "2.png", so it ends in "coin2.png". Strings of ten
                    // characters or fewer are left alone, so "no_image", at eight characters,
                    // passes through unchanged and is caught by the check below.
                    if (defaultReverseImage.length() > 10) {
                        defaultReverseImage = defaultImage.substring(0, defaultReverseImage.length() - 5) + "2.png";
                    }
                    if (defaultReverseImage.equalsIgnoreCase("no_image")) {
                        Toast.makeText(getApplicationContext(), "no image found", Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreferences.edit().putString(PHOTO_IMAGE, defaultReverseImage).apply();
                        new saveItemTask2().execute();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "default" preference is reset to 0 for every result, cancellations included.
        sharedPreferences.edit().putInt("default", 0).apply();
        // The row id comes from preferences rather than a field, because this result may arrive in
        // a recreated activity whose fields are back at their defaults.
        rowID = sharedPreferences.getLong(PHOTO_ROW_ID, -1); // default id to -1 if not found

        if (requestCode == PICK_PHOTO_FROM_GALLERY) {
            if (resultCode == RESULT_OK) {
                imageUri = data.getData();
                image = imageUri.toString();

                // Images from this provider are decoded and written into MediaStore through
                // getImageUri, so the stored URI points at a MediaStore copy instead. If opening
                // or closing the stream throws an IOException, the original URI is kept.
                if (image.startsWith("content://com.google.android.apps.photos.contentprovider/")) {
                    Log.i(TAG, "content://com.google.android.apps.photos...");
                    try {
                        InputStream stream = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        imageUri = getImageUri(this, bitmap);
                        image = imageUri.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The URI is stored under PHOTO_IMAGE before the task starts, because saveItem
                // reads it from preferences, not from the image field.
                sharedPreferences.edit().putString(PHOTO_IMAGE, image).apply();
                new saveItemTask2().execute();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Action cancelled", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CAPTURE_PHOTO_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                // A camera app may return a content URI or only a thumbnail bitmap in the "data"
                // extra; in the thumbnail case getImageUri saves the bitmap to MediaStore to get a
                // URI that can be stored.
                if (data.getData() != null) {
                    imageUri = data.getData();
                    image = imageUri.toString();
                    sharedPreferences.edit().putString(PHOTO_IMAGE, image).apply();
                    new saveItemTask2().execute();
                } else {
                    Log.i(TAG, "intent data is " + data.getExtras().get("data"));
                    imageUri = getImageUri(this, (Bitmap) data.getExtras().get("data"));
                    image = imageUri.toString();
                    sharedPreferences.edit().putString(PHOTO_IMAGE, image).apply();
                    new saveItemTask2().execute();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Action cancelled", Toast.LENGTH_LONG).show();
            }
        }
    }

    // returns Uri for provided Bitmap
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path =
                MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null);
        return Uri.parse(path);
    }

    private void saveItem() {
        // Runs inside saveItemTask2.doInBackground, off the main thread.
        DatabaseConnector databaseConnector = new DatabaseConnector(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        rowID = sharedPreferences.getLong(PHOTO_ROW_ID, -1); // default id to -1 if not found
        image = sharedPreferences.getString(PHOTO_IMAGE, ""); // default to empty string

        try {
            // Turns percent escapes back into characters, so "%20" becomes a space and "%2F"
            // becomes "/"; the decoded string is what gets written to the database.
            imageDecoded = URLDecoder.decode(image, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        Log.i(TAG, "rowID is " + sharedPreferences.getLong(PHOTO_ROW_ID, -1));
        Log.i(TAG, "image NOT decoded is " + sharedPreferences.getString(PHOTO_IMAGE, ""));
        Log.i(TAG, "image decoded is " + imageDecoded);

        // In single pane, the details of the photo's row are shown again; in two panes,
        // saveItemTask2.onPostExecute restarts the activity instead.
        if (ManageWalletsActivity.this.findViewById(R.id.fragmentContainer) != null) {
            onItemSelected(rowID);
        }

        databaseConnector.updateItem(rowID, imageDecoded);
    }

    @Override
    public void onAddEditCompleted(long rowID) {
        // Removes the AddEditFragment and returns to whatever was shown before it.
        getSupportFragmentManager().popBackStack(); // removes top of back stack

        // in two-pane mode, restart the activity and select the edited row
        if (findViewById(R.id.fragmentContainer) == null) {
            // select_row and selected_row_id outlast the restart in preferences; onResume reads
            // them, clears select_row and reselects the row.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putBoolean("select_row", true).apply();
            sharedPreferences.edit().putLong("selected_row_id", rowID).apply();
            // restart this activity
            finish();
            startActivity(getIntent());
        }
    }

    // delegate menu selections to MenuSelectedHelper
    @Override
    public void onMenuButtonSelected(int viewID) {
        // All menu actions go to MenuSelectedHelper, which is created anew for each selection.
        MenuSelectedHelper menuSelectedHelper = new MenuSelectedHelper(this);
        menuSelectedHelper.onMenuButtonSelected(viewID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused permission is explained; a granted one lets the next photo choice go ahead.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, which fits because each request in pickPhoto asks
            // for a single permission.
            if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
                turnOnCameraPermission();
            } else if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
                turnOnStoragePermission();
            }
        }
    }

    private void turnOnStoragePermission() {
        Toast.makeText(this, "This app does not have permission to use device Storage", Toast.LENGTH_LONG).show();
    }

    private void turnOnCameraPermission() {
        Toast.makeText(this, "This app does not have necessary permissions to use device Camera", Toast.LENGTH_LONG).show();
    }

    // rotate the provided bitmap by the given angle
    public static Bitmap RotateBitmap(Bitmap bmp, float angle) {
        // angle is in degrees. createBitmap with filter true smooths the rotated pixels, and the
        // new bitmap is sized to hold the rotated image.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    // resize the provided bitmap to provided width and height
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each axis gets its own factor, so the aspect ratio is not kept: 400x300 resized to
        // 200x200 gives 0.5 across and about 0.667 down.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm,
                0,
                0,
                width,
                height,
                matrix,
                false);
        // The input bitmap is recycled here, so the caller must not use bm afterwards.
        bm.recycle();
        return resizedBitmap;
    }

    // converts bitmap (image of item) to a Base64 encoded JPEG string
    private String bitmapToBase64 (Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 50 gives smaller output at the cost of detail; Base64.DEFAULT inserts line
        // breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[]byteArrayImage = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // connected_state defaults to true and purchased to false, so only a stored false
        // connection state without a purchase closes the screen. finish() does not return, so the
        // rest of this method still runs.
        if (!sharedPreferences.getBoolean("connected_state", true) && !sharedPreferences.getBoolean("purchased", false)) {
            Toast.makeText(this, "No internet. Turn on mobile data or WiFi. Or purchase app to use offline", Toast.LENGTH_LONG).show();
            finish();
        }
        if (mItemListFragment == null) {
            // get reference to ItemListFragment
            mItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.itemListFragment);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // onAddEditCompleted and saveItemTask2 set this flag before restarting the activity;
            // it is cleared before selecting, so the row is selected only once. selected_row_id
            // falls back to 0 when missing.
            if (preferences.getBoolean("select_row", false)) {
                long rowID = preferences.getLong("selected_row_id", 0);
                preferences.edit().putBoolean("select_row", false).apply();
                onItemSelected(rowID);
            }
        }
    }

    /**
     * super.onBackPressed() is not called, so the fragment back stack is never popped here. In
     * two-pane mode the right pane is cleared first and MainActivity opens only once it is empty.
     * In single pane a new ManageWalletsActivity replaces this one once either fragment field has
     * been set; those fields are never reset to null.
     */
    @Override
    public void onBackPressed () {
        // in two-pane mode, remove the right-hand fragment if one is shown
        if (findViewById(R.id.fragmentContainer) == null) {
            if ((detailsFragment != null) && (detailsFragment.isAdded())) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.rightPaneContainer)).commit();
            } else if ((addEditFragment != null) && (addEditFragment.isAdded())) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.rightPaneContainer)).commit();
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            if ((detailsFragment == null) && (addEditFragment == null)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, ManageWalletsActivity.class));
                finish();
            }
        }
    }

    private class saveItemTask2 extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // saveItem runs on the background thread, and onPostExecute runs on the main thread
            // after it.
            saveItem();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Only in two-pane mode is the activity restarted; the photo's row id read back from
            // preferences becomes the row that onResume selects.
            if (ManageWalletsActivity.this.findViewById(R.id.fragmentContainer) == null) {
                sharedPreferences.edit().putBoolean("select_row", true).apply();
                rowID = sharedPreferences.getLong(PHOTO_ROW_ID, -1); // default id to -1 if not found
                sharedPreferences.edit().putLong("selected_row_id", rowID).apply();
                // restart this activity
                ManageWalletsActivity.this.finish();
                startActivity(ManageWalletsActivity.this.getIntent());
            }
        }
    }

    private class UpdateWalletsTask extends AsyncTask<Void, Void, Void> {
        /**
         * The connector is created when the task object is built, on the calling thread, and is
         * shared by doInBackground and onPostExecute, which closes it.
         */
        DatabaseConnector databaseConnector = new DatabaseConnector(getApplicationContext());

        @Override
        protected Void doInBackground(Void... voids) {
            // deleteAllItems runs after deleteWallet has set active_table to the wallet being
            // deleted.
            databaseConnector.open();
            databaseConnector.deleteAllItems();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // wallet1 becomes the active table again after every deletion.
            sharedPreferences.edit().putString("active_table", "wallet1").apply();

            // Clears the matching wallet_N_active flag for wallets 2 to 5; there is no branch for
            // wallet1, so deleting it only empties its items.
            if (walletToDelete.equals("wallet2")) {
                sharedPreferences.edit().putBoolean("wallet_2_active", false).apply();
            } else if (walletToDelete.equals("wallet3")) {
                sharedPreferences.edit().putBoolean("wallet_3_active", false).apply();
            } else if (walletToDelete.equals("wallet4")) {
                sharedPreferences.edit().putBoolean("wallet_4_active", false).apply();
            } else if (walletToDelete.equals("wallet5")) {
                sharedPreferences.edit().putBoolean("wallet_5_active", false).apply();
            }

            databaseConnector.close();

            // The restart brings the screen up fresh after the deletion, in either layout.
            ManageWalletsActivity.this.finish(); // restart this activity
            startActivity(ManageWalletsActivity.this.getIntent());

        }
    }
}
