/*
 * Robolectric tests open the products screen, the web store in GestureActivity, the shop screen
 * and the category site, then check what each one loads, shares or starts. Links are handed
 * straight to each WebView's client, and the tests observe the loaded URL, the activity started,
 * the toast and the shared file. signIn stores user "1" and a session cookie, which the store's
 * WebView is expected to send. install registers a package so the share path can find its target
 * app.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The products screen, the web store it opens and the shop screen (issue 11, job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsScreenTest {
    /**
     * Taken once per test instance; Robolectric builds a new instance and application for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        ReusableClass.sDba = new dbadapter(app);
        ReusableClass.sDba.insertUsers("1", "demo", "secret1", "demo@example.com", "9876543210", "5,7", "active", "1", "0", "0", "0", "Male");
        // The session cookie is set before any screen opens; the store page must carry it.
        new SessionManager(app).setCookies("zapsession=1");
    }

    @Test
    public void theProductsScreenOpensCategoriesAndTheWebStoreWhichSharesToWhatsApp() throws Exception {
        // Without this package the share is refused, as the second test shows.
        install("com.whatsapp");
        Activity products = productsScreen();

        products.findViewById(R.id.favcat).performClick();
        Intent categories = shadowOf(products).getNextStartedActivity();
        assertEquals(UserCategory.class.getName(), categories.getComponent().getClassName());
        // The user id from the signed-in row is passed on as the "uid" extra.
        assertEquals("1", categories.getStringExtra("uid"));
        assertEquals("null", categories.getStringExtra("fav"));

        products.findViewById(R.id.zapmore).performClick();
        Activity store = AppHost.next(products);
        assertEquals(GestureActivity.class, store.getClass());
        WebView web = store.findViewById(R.id.store_webView);
        assertEquals("https://shop.example/s", shadowOf(web).getLastLoadedUrl());
        // The cookie set in signIn is present for the store's URL once the page loads.
        assertEquals("zapsession=1", CookieManager.getInstance().getCookie("https://shop.example/s"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        String image = Config.ZAPSTORE_LOCK_IMAGE_URL + "product1.png";
        // The link's text parameter is the URL-encoded image address. The store downloads that
        // image and shares the file.
        tapLink(web, "whatsapp://send?text=" + URLEncoder.encode(image, "UTF-8"));

        Intent share = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared stream is a local, non-empty file that keeps the image's name.
        assertTrue(shared.getName().equals("product1.png") && shared.length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.jalrelix.store.lite"));
    }

    @Test
    public void withoutWhatsAppTheShareIsRefusedAndOtherLinksStayInTheStore() {
        Activity store = AppHost.open(new Intent(app, GestureActivity.class).putExtra("url", "http://shop.example/s"));
        WebView web = store.findViewById(R.id.store_webView);

        // With the target app absent, a toast is shown and no activity starts.
        tapLink(web, "whatsapp://send?text=x");
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getNextStartedActivity());

        tapLink(web, Config.ZAPSTORE_LOCK_STORE_URL + "shopone?product=9001");
        // Links to the app's own store stay inside the WebView.
        assertEquals(Config.ZAPSTORE_LOCK_STORE_URL + "shopone?product=9001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aStoreLinkOpensInTheShopAndItsPhoneLinkInThePhoneApp() {
        // The site name contains a space, and the URL is still loaded exactly as passed.
        String site = Config.ZAPSTORE_LOCK_STORE_URL + "Shop One";

        Activity shop = AppHost.open(new Intent(app, ShopActivity.class).putExtra("siteurl", site));

        WebView web = shop.findViewById(R.id.shop_webView);
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        tapLink(web, "tel:18001234567");
        assertEquals(Uri.parse("tel:18001234567"), shadowOf(shop).getNextStartedActivity().getData());
        // The tel link goes to an activity with the tel URI, and the page stays on the site.
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void marketLinksOfTheStoreOpenTheirPageOrTheMarket() {
        Activity store = AppHost.open(new Intent(app, GestureActivity.class).putExtra("url", "http://shop.example/s"));
        WebView web = store.findViewById(R.id.store_webView);

        tapLink(web, "market://details?id=com.snapdeal.main&deeplink_path=m.snapdeal.com/product/1?aff=zap&aff_timestamp=1");
        // With deeplink_path present, its value is loaded over https up to the aff_timestamp
        // parameter. That parameter is dropped and the "&" before it is kept.
        assertEquals("https://m.snapdeal.com/product/1?aff=zap&", shadowOf(web).getLastLoadedUrl());
        tapLink(web, "market://details?id=com.snapdeal.main");
        // Without deeplink_path, the market URI itself is started as an activity.
        assertEquals(Uri.parse("market://details?id=com.snapdeal.main"), shadowOf(store).getNextStartedActivity().getData());
    }

    @Test
    public void theSiteAndSpinPagesLoadOverHttpsWithoutInsecureContent() {
        Activity site = AppHost.open(new Intent(app, UserCategory.class).putExtra("sitename", "shopone"));
        WebView web = site.findViewById(R.id.multiplier_webView);
        assertEquals("https://catalog.example/guest-store/site/shopone", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        Activity spin = AppHost.open(new Intent(app, GestureActivity.class).putExtra("spin", "1"));
        // The spin page carries the signed-in user's id "1" as uid.
        assertEquals("https://shop.example/s/spinwheel_gesture.php?uid=1",
                shadowOf((WebView) spin.findViewById(R.id.store_webView)).getLastLoadedUrl());
    }

    private Activity productsScreen() {
        Activity home = AppHost.open(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_products).performClick();
        Activity products = AppHost.next(home);
        assertEquals(DrawProductsActivity.class, products.getClass());
        return products;
    }

    /** The page's link tapped: the WebView asks the app's client first, as a device does. */
    private static void tapLink(WebView web, String url) {
        // The client's return value is ignored; the tests judge the link by its effects.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // An ApplicationInfo is attached along with the package name before the package is
        // registered with the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
