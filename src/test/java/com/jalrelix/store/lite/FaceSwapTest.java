/*
 * Robolectric tests that walk the face swap flow from the home screen to the switch screen, then
 * the face-type grid, checking the preferences written, the request forms queued for
 * DownloadService and the activity opened next. Each test signs a user into a fresh dbadapter held
 * in ReusableClass.sDba, reaches the switch screen through faceSwapScreen, and lets AppHost open
 * activities, follow started ones and run queued services. requestOf runs one started service by
 * hand and reads its form off the newest DownloadService intent. The tests call it before
 * AppHost.runServices, which then carries the same request through to the server reply.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrelix.store.lite.ReusableModel.Camera;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.timer.FaceswapService;
import com.jalrelix.store.lite.timer.FacetypeService;
import com.jalrelix.store.lite.timer.ProductService;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Face swap (issue 11, jobs 5 and 6): the switch from the home screen, the face-type grid and the
 * services that send the choice to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSwapTest {
    /**
     * The application whose preferences the screens write, so the assertions read exactly what the
     * activities stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingFaceSwapOnSendsItAndOpensTheFaceTypes() {
        Activity screen = faceSwapScreen("1", "Male");
        Switch faceSwitch = screen.findViewById(R.id.faceswitch);
        // No mFaceswap preference has been written yet, so the switch starts unchecked.
        assertFalse(faceSwitch.isChecked());

        faceSwitch.performClick();

        // Both preferences are already set straight after the click, before any server reply has
        // been processed.
        assertTrue(app.getSharedPreferences("mFaceswap", 0).getBoolean("mFaceswap", false));
        assertEquals("1", app.getSharedPreferences("isFaceEnabled", 0).getString("Face", ""));
        // Consumes the FaceswapService start that the click queued, so later reads of the
        // started-service queue begin after it.
        HashMap<String, String> sent = requestOf(FaceswapService.class);
        assertEquals("swapoption", sent.get("action"));
        assertEquals("1", sent.get("uid"));
        assertEquals("1", sent.get("option"));
        AppHost.runServices();
        assertTrue(started(ProductService.class)); // the server said "true"
        // The face-type screen opens only once the reply has been processed, which is why
        // runServices comes first.
        Activity faceTypes = AppHost.next(screen);
        assertEquals(FaceswapActivity.class, faceTypes.getClass());
        assertEquals("1", faceTypes.getIntent().getStringExtra("uid"));
        assertEquals("Already", faceTypes.getIntent().getStringExtra("Enabled"));
    }

    @Test
    public void switchingOffSendsOptionZeroAndTheRowsFollowTheSwitch() {
        // With the flag preset to true the screen restores the switch as checked.
        app.getSharedPreferences("mFaceswap", 0).edit().putBoolean("mFaceswap", true).commit();
        Activity screen = faceSwapScreen("1", "Male");
        Switch faceSwitch = screen.findViewById(R.id.faceswitch);
        assertTrue(faceSwitch.isChecked());
        assertNull(shadowOf(app).peekNextStartedService()); // restoring the switch sends nothing

        // While the switch is on, the update row opens the face-type screen at once, without any
        // request.
        screen.findViewById(R.id.updateface).performClick();
        assertEquals(FaceswapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        faceSwitch.performClick();
        assertFalse(app.getSharedPreferences("mFaceswap", 0).getBoolean("mFaceswap", true));
        assertEquals("0", app.getSharedPreferences("isFaceEnabled", 0).getString("Face", ""));
        assertEquals("0", requestOf(FaceswapService.class).get("option"));
        // Peeking leaves the DownloadService intent queued by requestOf in place for runServices,
        // while still letting its form be checked here.
        HashMap<String, String> own = (HashMap<String, String>) shadowOf(app).peekNextStartedService().getSerializableExtra("action");
        assertEquals("swapoption", own.get("action"));
        assertEquals("0", own.get("option"));
        AppHost.runServices();
        assertEquals("Face swap successfully updated..!", ShadowToast.getTextOfLatestToast());
        // Switching off ends with the success toast and no face-type screen, unlike switching on.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With the switch off, the update row only asks for the option to be enabled.
        screen.findViewById(R.id.updateface).performClick();
        assertEquals("Please enable \"Face swap\" option..!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(screen).clickMenuItem(R.id.settings);
        assertEquals(HomeSettingsActivity.class, AppHost.next(screen).getClass());
    }

    @Test
    public void aSwitchTheServerRefusesIsReported() {
        app.getSharedPreferences("mFaceswap", 0).edit().putBoolean("mFaceswap", true).commit();
        // A uid the server does not know makes the request fail once the queued services run.
        Activity screen = faceSwapScreen("999999", "Male"); // a user the server does not know

        ((Switch) screen.findViewById(R.id.faceswitch)).performClick();
        AppHost.runServices();

        assertEquals("Face swap updating failed.Please try after sometime..!", ShadowToast.getTextOfLatestToast());
        assertFalse(started(ProductService.class));
    }

    @Test
    public void aPickedFaceTypeIsStoredSentAndTheCameraOpens() {
        Activity screen = faceSwapScreen("1", "Male");
        ((Switch) screen.findViewById(R.id.faceswitch)).performClick();
        // Drops the FaceswapService start left from switching on, so that requestOf later picks up
        // the FacetypeService start instead.
        shadowOf(app).clearStartedServices();
        Activity faceTypes = AppHost.next(screen);
        GridView grid = faceTypes.findViewById(R.id.grid);
        // A male user gets six face types, with Heart first.
        assertEquals(6, grid.getChildCount());
        assertEquals("Heart", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        assertEquals(R.drawable.heart, imageOf(grid, 0));

        grid.getChildAt(0).findViewById(R.id.grid_image).performClick();
        // Picking a second cell must clear the first cell's radio, because only one face type can
        // be chosen at a time.
        grid.getChildAt(2).findViewById(R.id.grid_image).performClick(); // changes her mind: Oval
        assertFalse(((RadioButton) grid.getChildAt(0).findViewById(R.id.radio_hei)).isChecked());
        RadioButton oval = grid.getChildAt(2).findViewById(R.id.radio_hei);
        assertTrue(oval.isChecked() && oval.getVisibility() == View.VISIBLE);
        assertEquals("Oval", app.getSharedPreferences("mfacetype", 0).getString("facetype", ""));
        // Two picks still leave one row, so a new pick replaces the stored face type rather than
        // adding to it. Oval, at grid position 2, is stored as "3".
        assertEquals(1, ReusableClass.sDba.getfaceswapdetails().size());
        assertEquals("3", ReusableClass.sDba.getfaceswapdetails().get(0).get("facetype"));

        // The update button opens Camera with the uid and starts FacetypeService, which sends the
        // option together with the type id.
        faceTypes.findViewById(R.id.btnfaceupdate).performClick();
        Intent camera = shadowOf(faceTypes).getNextStartedActivity();
        assertEquals(Camera.class.getName(), camera.getComponent().getClassName());
        assertEquals("1", camera.getStringExtra("uid"));
        assertEquals("Already", camera.getStringExtra("from"));
        HashMap<String, String> sent = requestOf(FacetypeService.class);
        assertEquals("swapoptionwithtype", sent.get("action"));
        assertEquals("1", sent.get("option"));
        assertEquals("3", sent.get("type"));
        AppHost.runServices();
        // The gender in the stored row is filled only once the server accepts the type.
        assertEquals("Male", ReusableClass.sDba.getfaceswapdetails().get(0).get("gender"));
        assertTrue(started(ProductService.class));
    }

    @Test
    public void aWomanSeesTheWomensFacesAndARefusedTypeIsNotStored() {
        // A female user that the server refuses.
        signIn("999999", "Female"); // a user the server does not know
        Activity faceTypes = AppHost.open(new Intent(app, FaceswapActivity.class)
                .putExtra("uid", "999999").putExtra("fav", "").putExtra("Enabled", "Already"));
        GridView grid = faceTypes.findViewById(R.id.grid);
        // The female drawables stand in the same grid positions as the male ones.
        assertEquals(R.drawable.heart_female, imageOf(grid, 0));
        assertEquals(R.drawable.long_femle, imageOf(grid, 1));

        grid.getChildAt(1).findViewById(R.id.grid_image).performClick();
        faceTypes.findViewById(R.id.btnfaceupdate).performClick();
        AppHost.runServices();

        // After a refusal the row keeps its empty gender and no products fetch starts.
        assertEquals("", ReusableClass.sDba.getfaceswapdetails().get(0).get("gender"));
        assertFalse(started(ProductService.class));
    }

    @Test
    public void aScrolledCellShowsAndSavesTheFaceItNowStandsFor() {
        signIn("1", "Male");
        Activity faceTypes = AppHost.open(new Intent(app, FaceswapActivity.class)
                .putExtra("uid", "1").putExtra("fav", "").putExtra("Enabled", "Already"));
        GridView grid = faceTypes.findViewById(R.id.grid);
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.grid_image).performClick(); // Heart

        // Handing the adapter Heart's cell as the view to reuse for position 2 gives that same
        // cell back, now bound to Oval, just as a scrolled GridView reuses cells.
        assertSame(cell, grid.getAdapter().getView(2, cell, grid)); // the grid scrolls: Heart's cell is given to Oval
        assertEquals("Oval", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        assertEquals(R.drawable.oval, imageOf(grid, 0));
        RadioButton radio = cell.findViewById(R.id.radio_hei);
        // Rebinding clears the radio, so Heart's pick does not show on the cell that now stands
        // for Oval.
        assertFalse(radio.isChecked());
        cell.findViewById(R.id.grid_image).performClick();
        assertTrue(radio.isChecked());
        assertEquals("Oval", app.getSharedPreferences("mfacetype", 0).getString("facetype", ""));
        assertEquals("3", ReusableClass.sDba.getfaceswapdetails().get(0).get("facetype"));
    }

    /** The user as a login leaves them; the home screen and its face swap button. */
    private Activity faceSwapScreen(String uid, String gender) {
        // The user must be in the database before MainActivity starts.
        signIn(uid, gender);
        Activity home = AppHost.open(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_face_swap).performClick();
        Activity screen = AppHost.next(home);
        assertEquals(FaceSwapFuncActivity.class, screen.getClass());
        return screen;
    }

    private void signIn(String uid, String gender) {
        // Replaces the static adapter that both the activities and these assertions read, so each
        // test starts from its own user.
        ReusableClass.sDba = new dbadapter(app);
        // Gender is the last argument and picks which set of face drawables the grid shows.
        ReusableClass.sDba.insertUsers(uid, "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", gender);
    }

    /** Runs the next started service, which must be cls, and returns the form of the request it starts. */
    private HashMap<String, String> requestOf(Class<? extends Service> cls) {
        // Takes the start off Robolectric's queue and fails if it was not the expected service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Runs onCreate and onStartCommand synchronously, so the service has queued its
        // DownloadService start by the next line.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        List<Intent> queued = shadowOf(app).getAllStartedServices();
        // getAllStartedServices also keeps starts already consumed, so the newest entry is the
        // DownloadService start just queued.
        Intent request = queued.get(queued.size() - 1);
        assertEquals(DownloadService.class.getName(), request.getComponent().getClassName());
        return (HashMap<String, String>) request.getSerializableExtra("action");
    }

    /**
     * Matches the exact class among the services AppHost has run, so a subclass would not count.
     */
    private static boolean started(Class<? extends Service> cls) {
        for (Service service : AppHost.services) {
            if (service.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    private static int imageOf(GridView grid, int position) {
        ImageView image = grid.getChildAt(position).findViewById(R.id.grid_image);
        // The resource id the shown drawable was loaded from, which is what the tests compare with
        // R.drawable values.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
