/*
 * Adapts a list of premium-service ad slots into RecyclerView rows. The row count comes from the
 * names list, and each row's content comes from the slot map, looked up by the key "position" plus
 * the row index. Row 0 uses a header layout with a holder that adds no listeners. Every later row
 * uses a placeholder holder that wires the slot's own controls to the presenter's handlePurchase.
 * On bind, the slot's view is detached from any earlier parent and moved into the row container,
 * so a slot view sits in at most one row at a time.
 */
package com.solsalio.lychee.ads.view.premium;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mortar.Presenter;
import com.solsalio.lychee.ads.presenter.PremiumPurchasePresenter;
import com.solsalio.lychee.ads.view.PremiumServicesActivity;
import com.solsalio.lychee.ads.view.PremiumServicesView;
import com.solsalio.privatedownloader.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PremiumServicesAdapter extends RecyclerView.Adapter{


    private Context context;
    /**
     * Only the size of this list is read, to give the row count; the adapter never reads the
     * strings themselves.
     */
    private ArrayList<String> items;
    /**
     * Keyed "position0", "position1" and so on; a null map empties every row that is bound.
     */
    private HashMap<String, PremiumServicesActivity.AdSlot> services;
    private PremiumPurchasePresenter presenter;

    public PremiumServicesAdapter(Context context, ArrayList<String> serviceNames, HashMap<String,PremiumServicesActivity.AdSlot> slots,
                                  Presenter<PremiumServicesView> premiumServicesPresenter) {
        this.context = context;
        this.items = serviceNames;
        this.services = slots;
        // The presenter is downcast here, so any Presenter passed in that is not a
        // PremiumPurchasePresenter throws ClassCastException at construction.
        this.presenter = (PremiumPurchasePresenter) premiumServicesPresenter;
    }

    public class ContainerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Receives the slot's view on bind; both row layouts need a LinearLayout with this id,
         * since binding calls removeAllViews on it unchecked.
         */
        protected LinearLayout container;
        public ContainerViewHolder(Context context, View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.native_ad_container_premium_service_lly);
        }
        /**
         * A no-op, so the header row shows its slot view without any click handling.
         */
        public void bindService(PremiumServicesActivity.AdSlot slot){
        }
    }

    public class PlaceholderViewHolder extends ContainerViewHolder{
        RelativeLayout serviceButton;

        public PlaceholderViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void bindService(final PremiumServicesActivity.AdSlot slot) { // event listeners
            // The controls are looked up in the slot's view rather than the row layout, so each
            // slot supplies its own buttons; any of the three may be absent, hence the null
            // checks.
            TextView ctaButton = (TextView) slot.getView().findViewById(R.id.native_ad_premium_service_cta);
            serviceButton = (RelativeLayout) slot.getView().findViewById(R.id.native_ad_premium_service_button);

            if(serviceButton !=null) {
                serviceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button itself purchases directly, without the background animation
                        // the other two controls run first.
                        presenter.handlePurchase(slot);
                    }
                });
            }
            if(ctaButton !=null) {
                ctaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // serviceButton is a field set on each bind, so this reads the most
                        // recently bound button, if the slot has one. The cast requires that
                        // button's background to be a TransitionDrawable.
                        if (serviceButton != null) {
                            TransitionDrawable transition = (TransitionDrawable) serviceButton.getBackground();
                            // Starting and then reversing a 100 ms transition moves the button
                            // background toward its second layer and back before the purchase
                            // call.
                            transition.startTransition(100);
                            transition.reverseTransition(100);
                        }

                        presenter.handlePurchase(slot);
                    }
                });
            }
            // The subtitle behaves like the call-to-action text: animate the button if there is
            // one, then purchase.
            TextView subtitleView = (TextView) slot.getView().findViewById(R.id.native_ad_subtitle_002);
            if(subtitleView != null){
                subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serviceButton != null) {
                            TransitionDrawable transition = (TransitionDrawable) serviceButton.getBackground();
                            transition.startTransition(100);
                            transition.reverseTransition(100);
                        }

                        presenter.handlePurchase(slot);
                    }
                });
            }
        }

    }

    /**
     * viewType comes from getItemViewType: 0 inflates the header layout into a plain
     * ContainerViewHolder, 1 inflates the placeholder layout into a PlaceholderViewHolder, and any
     * other value returns null. With attachToRoot false, RecyclerView attaches the row itself
     * while the parent's layout params still apply.
     */
    public ContainerViewHolder createHolder(ViewGroup parent, int viewType) {
        ContainerViewHolder holder = null;
        switch (viewType){
            case 0:
                View serviceTopView = LayoutInflater.from(context).inflate(R.layout.native_ad_premium_service_placeholder_top, parent, false);
                holder = new ContainerViewHolder(context, serviceTopView);
                break;
            case 1:
                View serviceView = LayoutInflater.from(context).inflate(R.layout.native_ad_premium_service_placeholder, parent, false);
                holder = new PlaceholderViewHolder(context, serviceView);
                break;
        }

        return holder;
    }

    /**
     * Empties the row when services is null or no entry exists for "position" + position (for
     * example, "position3" for row 3), since a recycled holder may still hold another slot's view.
     * When the slot has no view, the row keeps whatever it showed before.
     */
    public void bindServiceView(ContainerViewHolder holder, int position){
        if(holder instanceof ContainerViewHolder)
        if(services != null && services.containsKey("position" + position)){
            PremiumServicesActivity.AdSlot slot = services.get("position" + position);
            View serviceView = slot.getView();
            if(serviceView != null){
                // Clears whatever a recycled holder last showed before this slot is added.
                holder.container.removeAllViews();
                // A View can have only one parent and addView throws IllegalStateException
                // otherwise, so the slot view is pulled out of the row that held it before.
                if(serviceView.getParent() != null) {
                    ((ViewGroup)serviceView.getParent()).removeView(serviceView);
                }
                holder.container.addView(serviceView);
                // Runs after addView, once the slot view is in this row.
                holder.bindService(slot);
            }
        } else {
            holder.container.removeAllViews();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds ContainerViewHolder or its subclass.
        bindServiceView((ContainerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only swaps the map; rows already on screen keep their views until they are bound again.
     */
    public void setServices(HashMap<String,PremiumServicesActivity.AdSlot> slots) {
        services = slots;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 0 gives type 0 and the header layout, while position 3 gives type
        // 1 and a placeholder row bound to "position3".
        if(position == 0){
            return 0;
        }
        return 1;
    }
}
