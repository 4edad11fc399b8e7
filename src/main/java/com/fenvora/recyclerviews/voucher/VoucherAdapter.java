/*
 * Shows vouchers in a RecyclerView, each row with the voucher name and a savings line, and reports
 * a row click to an optional VoucherClickListener together with a VoucherPlace. The holder is an
 * inner class, so its onClick reads the adapter's current listener. onBindViewHolder stores the
 * row's voucher and place in the holder before filling in the texts, which keeps recycled rows
 * reporting the right voucher. showSavings decides which use count the second line shows and
 * whether vouchers with no uses left are dimmed.
 */
package com.fenvora.recyclerviews.voucher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.R;
import com.fenvora.model.Voucher;
import com.fenvora.model.VoucherPlace;

import java.util.ArrayList;

public final class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    /**
     * The caller's list, used as given; its order and size define the rows.
     */
    private final ArrayList<Voucher> vouchers;
    /**
     * Used only to read string resources when building the savings line.
     */
    private final Activity activity;
    private final VoucherPlace place;
    /**
     * When true, the savings line shows getYearlyUse and alpha and clickability are left alone;
     * when false, it shows getMyRemainingUse, and a count of 0 dims the row.
     */
    private final boolean showSavings;
    /**
     * Null until set, and clicks then do nothing; the holder reads it at click time.
     */
    private VoucherClickListener listener;

    public VoucherAdapter(
            Activity activity,
            ArrayList<Voucher> voucherList,
            VoucherPlace voucherPlace,
            boolean showSavings) {
        this.activity = activity;
        this.vouchers = voucherList;
        this.place = voucherPlace;
        this.showSavings = showSavings;
    }

    public VoucherAdapter(Activity activity, ArrayList<Voucher> voucherList, VoucherPlace voucherPlace) {
        // Leaves showSavings false, so rows show the remaining-use count and used-up vouchers are
        // dimmed.
        this(activity, voucherList, voucherPlace, false);
    }

    public final void setListener(VoucherClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder voucherViewHolder, int position) {
        Voucher voucher = vouchers.get(position);
        // Runs on every bind so a recycled holder reports the voucher at its new position when
        // clicked.
        voucherViewHolder.bind(place, voucher);
        voucherViewHolder.getNameView()
                .setText(voucher.getName());
        if (showSavings) {
            // The text is the formatted save_amount_voucher string, a line break and a space, then
            // the count, a space and the remaining string; a yearly use of 12 gives a second line
            // of " 12 " followed by that string.
            voucherViewHolder.getSavingView()
                    .setText(activity
                            .getResources()
                            .getString(R.string.save_amount_voucher, voucher.getSaving())
                            + "\n "
                            + voucher.getYearlyUse()
                            + " "
                            + activity.getResources()
                            .getString(R.string.remaining)
                    );
        } else {
            voucherViewHolder.getSavingView()
                    .setText(activity
                            .getResources()
                            .getString(R.string.save_amount_voucher, voucher.getSaving())
                            + "\n "
                            + voucher.getMyRemainingUse()
                            + " "
                            + activity.getResources()
                            .getString(R.string.remaining)
                    );
            // A voucher with no uses left is dimmed and can no longer be clicked
            if (voucher.getMyRemainingUse() == 0) {
                voucherViewHolder.getContainer().setAlpha(0.4f);
                voucherViewHolder.getContainer().setClickable(false);
            } else {
                // A recycled row may still be dimmed from a used-up voucher.
                voucherViewHolder.getContainer().setAlpha(1f);
                // Both values are set back because a recycled row may have been made non-clickable
                // by an earlier used-up voucher.
                voucherViewHolder.getContainer().setClickable(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_voucher_recycler_view, viewGroup, false);
        // onBindViewHolder's call to bind replaces the voucher and place stored here before the
        // row is shown.
        return new VoucherViewHolder(activity, vouchers.get(viewType), place, v);
    }

    public interface VoucherClickListener {
        void onVoucherClick(Voucher voucher, VoucherPlace voucherPlace);
    }

    /**
     * Inner class, so onClick reaches the adapter's listener field directly.
     */
    public final class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set in the constructor and replaced on each bind; onClick reports whatever was bound
         * last.
         */
        private Voucher voucher;
        private VoucherPlace place;
        private LinearLayout container;
        private TextView nameView;
        private TextView savingView;

        public VoucherViewHolder(Activity activity, Voucher voucher, VoucherPlace voucherPlace, View v) {
            super(v);
            // The whole row view is the click target, handled by this holder itself.
            v.setOnClickListener(this);
            nameView = v.findViewById(R.id.item_voucher_textview_name);
            savingView = v.findViewById(R.id.item_voucher_textview_saving);
            container = v.findViewById(R.id.item_voucher_recyclerview_linearlayout_container);
            this.voucher = voucher;
            this.place = voucherPlace;
        }

        public final LinearLayout getContainer() {
            return container;
        }

        public final void bind(VoucherPlace voucherPlace, Voucher voucher) {
            this.place = voucherPlace;
            this.voucher = voucher;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getSavingView() {
            return savingView;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is dropped; otherwise the listener gets the stored
            // voucher and place, not a position.
            if (listener != null)
                listener.onVoucherClick(voucher, place);
        }

    }
}
