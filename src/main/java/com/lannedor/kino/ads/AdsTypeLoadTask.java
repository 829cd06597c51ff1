/*
 * Background task that reads the first row of a spreadsheet list feed and copies its network,
 * imagepath, targeturl and isAwsServer columns into the static AdsType settings. It then saves the
 * network code in shared preferences. If reading or parsing fails, the network is reset to ADBRAIN
 * and the image path and link keep whatever values they already had. Results are seen only through
 * AdsType, since nothing is returned.
 */
package com.lannedor.kino.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.lannedor.kino.R;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;

import java.net.URL;
import java.util.List;

public class AdsTypeLoadTask extends AsyncTask<Void, Void, Void> {

    public static String TAG = AdsTypeLoadTask.class.getName();

    private Context ctx;

    public AdsTypeLoadTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The feed URL comes from formatting the url_spreadsheet resource with the ssheet_ads
            // resource.
            String urlPath = ctx.getString(R.string.url_spreadsheet,
                    ctx.getString(R.string.ssheet_ads));

            final URL url = new URL(urlPath);

            SpreadsheetService service =
                    new SpreadsheetService("com.example");

            ListFeed listFeed = service
                    .getFeed(url, ListFeed.class);

            List<ListEntry> adsConfigs = listFeed.getEntries();

            // Only the first row is used; an empty feed makes get(0) throw, and the outer catch
            // then applies the ADBRAIN default.
            final CustomElementCollection customElements =
                    adsConfigs.get(0).getCustomElements();

            // A non-numeric network value throws here, before any setter runs, so none of the
            // settings below change.
            int adsType = Integer.parseInt(customElements.getValue("network").trim());
            String imagePath = customElements.getValue("imagepath").trim();
            String targetUrl = customElements.getValue("targeturl").trim();

            // Optional column: "1" means true and any other value means false; a failure here is
            // swallowed so the remaining settings still apply.
            try {
                AdsType.setIsAwsServer(customElements.getValue("isAwsServer").equals("1"));
            } catch (Exception ignored) {}

            // selects type of ads
            AdsType.setValue(adsType);
            // sets own ads settings
            AdsType.setAdsOwnImagePath(imagePath);
            AdsType.setAdsOwnTargetUrl(targetUrl);

            // set preference
            ctx.getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE)
                    .edit().putInt(Constants.KEY_ADS_TYPE, adsType)
                    .apply();
        } catch (Exception e) {
            // in case if server is not responding
            Logger.e(TAG, e);
            // assign default value
            AdsType.setValue(AdsType.ADBRAIN);
        }

        return null;
    }
}
