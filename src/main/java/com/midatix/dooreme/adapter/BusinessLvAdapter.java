/*
 * Binds Business records into list rows of a photo, name, rating image, price, place and category,
 * distance, scores and up to three action buttons. Rows are recycled through convertView with a
 * ViewHolder in the tag, so every field is set or reset on each bind to keep the previous
 * business's state from showing. The category passed at construction picks the label set used in
 * the score line, and each visible button opens its business's link in the app's web page through
 * AppController.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;
import com.midatix.dooreme.models.Business;
import com.midatix.dooreme.utils.GeoUtil;

import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

public class BusinessLvAdapter extends ArrayListAdapter<Business> {
    private String category;
    
    public BusinessLvAdapter(Activity activity, String category) {
        super(activity);
        this.category = category;
    }

    /**
     * Positive scores print as Java's float text, so 4.5f gives "4.5"; zero or negative gives "-".
     */
    private static String formatScore(float score) {
        if (score > 0) {
            return String.valueOf(score);
        }
        return "-";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ViewHolder holder;
        if (convertView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.dp_business_item, null);
            holder = new ViewHolder();
            holder.photo = (RemoteImageView) rowView.findViewById(R.id.dp_photo);
            holder.nameView = (TextView) rowView.findViewById(R.id.app_name);
            holder.ratingImage = (RemoteImageView) rowView.findViewById(R.id.dp_rating_img);

            holder.priceView = (TextView) rowView.findViewById(R.id.dp_price);
            holder.regionView = (TextView) rowView.findViewById(R.id.dp_region);
            holder.distanceView = (TextView) rowView.findViewById(R.id.dp_distance);

            holder.scoreView = (TextView) rowView.findViewById(R.id.dp_score);

            holder.reservationButton = (Button) rowView.findViewById(R.id.dp_reservation);
            holder.dealButton = (Button) rowView.findViewById(R.id.dp_deal);
            holder.couponButton = (Button) rowView.findViewById(R.id.dp_coupon);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        final Business business = getList().get(position);
        // The photo is cleared before loading so a recycled row does not show the previous
        // business's image while the new one arrives.
        holder.photo.setImageDrawable(null);
        holder.photo.loadImageInList(business.s_photo_url, position, getListView(), false);

        // A non-empty branch name is put in parentheses after the name, for example name "A" with
        // branch "B" gives "A(B)".
        if (business.branch_name != null && !"".equals(business.branch_name)) {
            holder.nameView.setText(String.format("%s(%s)", business.name, business.branch_name));
        } else {
            holder.nameView.setText(business.name);
        }

        holder.ratingImage.loadImageInList(business.rating_s_img_url, position, getListView(), true);

        if (business.avg_price > 0) {
            holder.priceView.setVisibility(View.VISIBLE);
            // The %d format needs avg_price to be an integer type; 58 gives "人均：¥58".
            holder.priceView.setText(String.format("人均：¥%d", business.avg_price));

        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        String cityName = null;
        String categoryName = null;

        if (business.regions != null && business.regions.length > 0) {
            // The last entry of each array is used, so cityName holds the final region and
            // categoryName the final category.
            cityName = business.regions[business.regions.length - 1];
        }

        if (business.categories != null && business.categories.length > 0) {
            categoryName = business.categories[business.categories.length - 1];
        }

        // The score line is hidden only when all three scores are exactly zero. If any one is set,
        // the others still show and print "-" through formatScore.
        if (business.product_score == 0 && business.decoration_score == 0 && business.service_score == 0) {
            holder.scoreView.setVisibility(View.GONE);
        } else {
            holder.scoreView.setVisibility(View.VISIBLE);

            // The adapter's category is matched against the food literal, and the business's own
            // last category against the cafe and bar literals. Those cases label the first score
            // as taste, the hotel category labels it as room, and all others label it as product.
            if ("美食".equals(category) || "咖啡厅".equals(categoryName) || "酒吧".equals(categoryName)) {
                holder.scoreView.setText(String.format("口味：%s 环境：%s 服务：%s", formatScore(business.product_score),
                        formatScore(business.decoration_score), formatScore(business.service_score)));
            } else if ("酒店".equals(category)) {
                holder.scoreView.setText(String.format("房间：%s 环境：%s 服务：%s", formatScore(business.product_score),
                        formatScore(business.decoration_score), formatScore(business.service_score)));
            } else {
                holder.scoreView.setText(String.format("产品：%s 环境：%s 服务：%s", formatScore(business.product_score),
                        formatScore(business.decoration_score), formatScore(business.service_score)));
            }
        }

        // Reset to VISIBLE because a recycled row may have been GONE for a business with neither
        // region nor category.
        holder.regionView.setVisibility(View.VISIBLE);

        // Both parts give "city category" joined by one space, only one part shows just that part,
        // and neither hides the view.
        if (cityName != null && categoryName != null) {
            holder.regionView.setText(String.format("%s %s", cityName, categoryName));
        } else if (cityName == null && categoryName == null) {
            holder.regionView.setVisibility(View.GONE);
        } else if (cityName == null) {
            holder.regionView.setText(categoryName);
        } else if (categoryName == null) {
            holder.regionView.setText(cityName);
        }

        holder.distanceView.setText(GeoUtil.formatDistance(business.distance));

        // All buttons are hidden and their listeners removed first, so a recycled row never shows
        // or triggers a button that belongs to another business.
        holder.reservationButton.setVisibility(View.GONE);
        holder.dealButton.setVisibility(View.GONE);
        holder.couponButton.setVisibility(View.GONE);

        holder.reservationButton.setOnClickListener(null);
        holder.dealButton.setOnClickListener(null);
        holder.couponButton.setOnClickListener(null);

        // A button is shown only when its flag equals exactly 1 and its target is present. The
        // listener captures the final business, so a click opens that row's own link.
        if (business.has_online_reservation == 1 && business.online_reservation_url != null) {
            holder.reservationButton.setVisibility(View.VISIBLE);
            holder.reservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.openWebSite(activity, business.online_reservation_url, null, null,
                            "webSitePage_dp_reservation");
                }
            });
        }

        if (business.has_deal == 1 && business.deals != null && business.deals.length > 0) {
            holder.dealButton.setVisibility(View.VISIBLE);
            holder.dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first deal's URL is opened, even when several deals are listed.
                    AppController.openWebSite(activity, business.deals[0].url, null, null,
                            "webSitePage_dp_deals");
                }
            });
        }
        
        if (business.has_coupon == 1 && business.coupon_url != null) {
            holder.couponButton.setVisibility(View.VISIBLE);
            holder.couponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.openWebSite(activity, business.coupon_url, null, null,
                            "webSitePage_dp_coupon");
                }
            });
        }

        return rowView;
    }

    static class ViewHolder {
        RemoteImageView photo;
        TextView nameView;
        RemoteImageView ratingImage;

        TextView priceView;
        TextView regionView;
        TextView distanceView;

        TextView scoreView;
        
        Button reservationButton;
        Button dealButton;
        Button couponButton;
    }
}
