/*
 * Robolectric tests of CmsManager's shop data and its fetch. Shop items are read from CMS JSON
 * kept in the app's shared preferences, either loaded by ContentTestSupport or written directly. A
 * fetch runs against a client whose interceptor answers with a fixed body. The listener's answer
 * arrives asynchronously, so loadCmsAnswered records which callback ran and waits for it.
 */
package com.galrorix.and.util;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.model.cms.shop.MShopItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import network.okhttp.OkHttpUtils;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CmsManagerTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheInstancesWhoseDateWindowHoldsNowAreGiven() {
        ContentTestSupport.loadCms(context);

        // the ended "Holiday Steak Sale" and the coming "Summer Gift Boxes" are left out
        List<MShopItem> shop = CmsManager.getShopItems(context);
        assertEquals(Arrays.asList("Steaks", "Category", "Gifts"), shopTitles(shop));
        assertEquals(7, shop.get(0).getShopInstances().size());
        assertEquals(4, shop.get(2).getShopInstances().size());
    }

    @Test
    public void groupsAreOrderedByTheirKeysWhichLoseOnlyTheirLeadingDigits() {
        // now is one minute back (60000 ms) and later one day ahead (86400000 ms), so the window
        // holds the moment of the read.
        String now = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - 60000));
        String later = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() + 86400000));
        String instance = "[{\"start\":\"" + now + "\",\"end\":\"" + later + "\",\"Title\":\"T\",\"Link\":\"http://localhost/\"}]";
        // commit writes synchronously, so the read that follows sees the JSON; the three groups
        // are given out of key order.
        context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit()
                .putString("com.galrorix.and.PREF_SHOP_ITEM_JSON", "{\"instances\":{\"2024\":" + instance
                        + ",\"02Category\":" + instance + ",\"01Steaks\":" + instance + "}}")
                .commit();

        // Sorting by key gives 01Steaks, 02Category, 2024. The first two lose their leading
        // digits, while the all-digit 2024 stays whole.
        assertEquals(Arrays.asList("Steaks", "Category", "2024"), shopTitles(CmsManager.getShopItems(context)));
    }

    @Test
    public void aReplyThatIsNoJsonIsAFailedFetchAndOneWhoseHomeIsNullSavesNothing() throws ReflectiveOperationException {
        // An HTML body makes the fetch call onFailure. A JSON body whose Home is null still calls
        // onSuccess, yet leaves no CMS data saved.
        assertEquals("failure", loadCmsAnswered("<html><body>Service Unavailable</body></html>"));
        assertEquals("success", loadCmsAnswered("{\"Home\":null}"));
        assertFalse(CmsManager.isCmsDataInSharedPreferences(context));
    }

    /** Fetches the CMS as the launch screen does, with the server's reply replaced by the body; gives the listener's answer. */
    private String loadCmsAnswered(String body) throws ReflectiveOperationException {
        // The static client is cleared, then replaced by one from getClient with an interceptor
        // that answers every request itself with 200 and the given body.
        Field client = OkHttpUtils.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, null);
        client.set(null, OkHttpUtils.getClient(context).newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/html"), body)).build()).build());
        // The answer stays null until a callback runs, which is what runUntil waits for.
        final String[] answer = {null};
        CmsManager.loadUrl(context, new CmsManager.IOnLoadUrlListener() {
            @Override
            public void onSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onFailure() {
                answer[0] = "failure";
            }

            @Override
            public void onException() {
                answer[0] = "exception";
            }
        });
        AppTestSupport.runUntil(() -> answer[0] != null);
        return answer[0];
    }

    private static List<String> shopTitles(List<MShopItem> items) {
        List<String> titles = new ArrayList<>();
        for (MShopItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
