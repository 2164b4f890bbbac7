/*
 * Turns a business-search JSON response into AlphaData entries appended to the given AlphaList. It
 * keeps at most five businesses, each with distance in miles, image, name, review count, rating
 * image and street address. Any JSON error stops parsing, but entries already added stay. status
 * and yelpStatus are then set from whether the list holds any entries.
 */
package com.proxy.yelp;

import android.util.Log;

import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class YelpObjectConstructor {

    /**
     * This method parsed Yelp details
     *
     * @param Yelpdata     Yelp JSON response
     * @param Question     Question
     * @param yelpListData Yelp data object
     * @return Yelp data
     */
    public AlphaList YelpJsonDecode(String Yelpdata, String Question, AlphaList yelpListData) {
        yelpListData.yelpStatus = false;
        yelpListData.question = Question;
        try {

            // Wrapping the response in brackets lets one object be read as a one-element array, so
            // the outer loop normally runs once.
            JSONArray jsonArray = new JSONArray("[" + Yelpdata + "]");
            int i;
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String Yelpresponsedata = jsonObj.getString("businesses");

                JSONArray pod_subpods = new JSONArray(Yelpresponsedata);

                int len;
                // Caps the businesses taken from each response at five.
                if (pod_subpods.length() > 5) {
                    len = 5;
                } else {
                    len = pod_subpods.length();
                }
                int j = 0;
                while (j < len) {

                    AlphaData alphadata = new AlphaData();
                    JSONObject yelp_subpods_obj = pod_subpods.getJSONObject(j);
                    String dis = yelp_subpods_obj.getString("distance");
                    double meters = Double.valueOf(dis.trim()).doubleValue();
                    // Converts metres to miles, rounded to two places half-even: 500 m gives
                    // 0.310685596, stored as "0.31".
                    BigDecimal tmpDistance = new BigDecimal(Double.valueOf(meters * 0.000621371192));
                    tmpDistance = tmpDistance.setScale(2, RoundingMode.HALF_EVEN);
                    alphadata.distance = tmpDistance.toString();
                    alphadata.googleplaceapistatus = "false";
                    // image_url, review_count and rating_img_url_small are optional. distance,
                    // name and location must exist, or getString throws and ends parsing.
                    if (yelp_subpods_obj.has("image_url")) {

                        alphadata.imgLinkArrayList.add(yelp_subpods_obj.getString("image_url"));
                    }
                    alphadata.podTitle = yelp_subpods_obj.getString("name");
                    if (yelp_subpods_obj.has("review_count")) {
                        alphadata.review_count = yelp_subpods_obj.getString("review_count");
                    }
                    if (yelp_subpods_obj.has("rating_img_url_small")) {
                        alphadata.rating_img = yelp_subpods_obj.getString("rating_img_url_small");
                    }
                    String address = yelp_subpods_obj.getString("location");

                    JSONArray array = new JSONArray("[" + address + "]");
                    JSONObject object = array.getJSONObject(0);
                    String addressText = object.getString("address");
                    // address is read as a string. For a one-element array like ["1 Main St"], the
                    // bracket-quote pairs are cut, leaving 1 Main St.
                    alphadata.address = addressText.replace("[\"", "").replace("\"]", "").trim();

                    yelpListData.alphaDataList.add(alphadata);

                    j++;
                }


            }
        } catch (Exception e) {
            Log.i("Yelp Object", "Exception " + e);
        }


        // Also true when an exception stopped parsing partway, as long as one entry was added;
        // entries already in the passed-in list count too.
        if (yelpListData.alphaDataList.size() > 0) {
            yelpListData.status = "true";
            yelpListData.yelpStatus = true;
        } else {
            yelpListData.status = "false";
        }

        return yelpListData;
    }
}
