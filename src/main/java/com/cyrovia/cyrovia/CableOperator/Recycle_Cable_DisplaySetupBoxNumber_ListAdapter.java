/*
 * Lists the set-top box or hardware records of one customer in a RecyclerView, with copy, edit and
 * delete actions on each row. Each row shows four values: box name, box number, card number and
 * membership number. Each value is split on commas into clickable spans that copy one part, while
 * the icon beside it copies the whole value. An empty list shows a single placeholder row. Edit
 * opens AddHardwareDetailDialog. Delete asks for confirmation, then sends an asynchronous Retrofit
 * request and calls Utility.deleteHardwareDetail on status 1. Edit and delete are hidden when
 * customerId is 0 or when an agent lacks edit permission.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Dialog.AddHardwareDetailDialog;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Recycle_Cable_DisplaySetupBoxNumber_ListAdapter extends RecyclerView.Adapter<Recycle_Cable_DisplaySetupBoxNumber_ListAdapter.HomeHolder> {
    /**
     * Read directly at bind time. When it is empty, getItemCount reports 1 and onBindViewHolder
     * draws a placeholder instead of indexing into it.
     */
    private final List<SetTopBoxDetail> setupBoxNumberList;
    /**
     * A value of 0 hides edit and delete on every row.
     */
    private final int customerId;
    /**
     * Serves as the context for dialogs, toasts and the clipboard, and supplies the fragment
     * manager for the edit dialog.
     */
    private final FragmentActivity ac;

    public Recycle_Cable_DisplaySetupBoxNumber_ListAdapter(FragmentActivity ac, List<SetTopBoxDetail> setupBoxNumberList, int customerId) {
        this.ac = ac;

        this.setupBoxNumberList = setupBoxNumberList;
        this.customerId = customerId;


    }

    @NotNull
    @Override
    public HomeHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_hardware_detail, parent, false);

        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final HomeHolder holder, final int position) {


        // Reached only at position 0 of the placeholder row. Every field reads "not added", and
        // all copy and action views are hidden.
        if (setupBoxNumberList.isEmpty()) {

            holder.tv_numberValue.setText(R.string.not_added);
            holder.tv_setupboxName.setText(R.string.not_added);
            holder.tv_cardNumber.setText(R.string.not_added);

            holder.tv_membershipNumber.setText(R.string.not_added);


            holder.img_1.setVisibility(View.GONE);
            holder.img_2.setVisibility(View.GONE);
            holder.img_3.setVisibility(View.GONE);
            holder.img_4.setVisibility(View.GONE);


            holder.tv_delete.setVisibility(View.GONE);
            holder.tv_edit.setVisibility(View.GONE);


        } else {


            // Each getter's result is trimmed before use, so all four fields must be non-null for
            // this row to bind.
            String strbox=setupBoxNumberList.get(position).getSetTopBoxName().trim();
            String tvv=setupBoxNumberList.get(position).getSetTopBoxNumber().trim();
            String cardd=setupBoxNumberList.get(position).getCardNumber().trim();

            String membershipNo=setupBoxNumberList.get(position).getMembership_no().trim();

            // Both branches set the icon's visibility and the text, because a recycled holder may
            // still carry the state of an earlier row.
            if (!strbox.isEmpty()) {
                holder.img_1.setVisibility(View.VISIBLE);
                holder.tv_setupboxName.setText(getSpannabelString(strbox));
            }else {
                holder.img_1.setVisibility(View.GONE);
                holder.tv_setupboxName.setText(R.string.not_added);
            }

            if (!tvv.isEmpty()) {
                holder.img_2.setVisibility(View.VISIBLE);
                holder.tv_numberValue.setText(getSpannabelString(tvv));
            }else {
                holder.img_2.setVisibility(View.GONE);
                holder.tv_numberValue.setText(R.string.not_added);
            }

            if (!cardd.isEmpty()) {
                holder.img_3.setVisibility(View.VISIBLE);
                holder.tv_cardNumber.setText(getSpannabelString(cardd));
            }else {
                holder.img_3.setVisibility(View.GONE);
                holder.tv_cardNumber.setText(R.string.not_added);
            }

            if (!membershipNo.isEmpty()) {
                holder.img_4.setVisibility(View.VISIBLE);
                holder.tv_membershipNumber.setText(getSpannabelString(membershipNo));
            }else {
                holder.img_4.setVisibility(View.GONE);
                holder.tv_membershipNumber.setText(R.string.not_added);
            }



            // ClickableSpan taps only fire when the TextView uses LinkMovementMethod.
            holder.tv_numberValue.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_setupboxName.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_cardNumber.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_membershipNumber.setMovementMethod(LinkMovementMethod.getInstance());



            // The icons copy the whole trimmed string, commas included, while a tap on a span
            // copies just one part.
            holder.img_1.setOnClickListener(v -> {

                copyText(strbox);
            });
            holder.img_2.setOnClickListener(v ->
                    copyText(tvv)
            );
            holder.img_3.setOnClickListener(v -> {
                        copyText(cardd);
                    }
            );

            holder.img_4.setOnClickListener(v -> {
                        copyText(membershipNo);
                    }
            );

            // Both buttons are made visible before the permission check, because a recycled holder
            // may come from the placeholder row where they were hidden.
            if (customerId == 0) {
                holder.tv_delete.setVisibility(View.GONE);
                holder.tv_edit.setVisibility(View.GONE);
            } else {
                holder.tv_delete.setVisibility(View.VISIBLE);
                holder.tv_edit.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleAgent() && !SharedPreferencesManager
                        .getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER)){

                    holder.tv_edit.setVisibility(View.GONE);
                    holder.tv_delete.setVisibility(View.GONE);
                }
            }


            // The position is captured at bind time, and the record's id is looked up from the
            // list only when the button is tapped.
            holder.tv_delete.setOnClickListener(v -> askOption(setupBoxNumberList.get(position).getId(), ac));

            holder.tv_edit.setOnClickListener(v -> {
                AddHardwareDetailDialog addHardwareDetailDialog = new AddHardwareDetailDialog();
                // Passes the customer id, this row's record and true, and shows the dialog under
                // the tag "EDIT".
                addHardwareDetailDialog.setList(customerId, setupBoxNumberList.get(position), true);
                addHardwareDetailDialog.show(ac.getSupportFragmentManager(), "EDIT");
            });
        }
    }

    /**
     * The delete request is sent only from the positive button; cancel just closes the dialog.
     */
    private void askOption(int idd, Context context) {
        AlertDialog alert_delete = new AlertDialog.Builder(ac)
                .setTitle(context.getString(R.string.btn_delete))
                .setMessage(context.getString(R.string.doYouWantToDelete))
                .setIcon(R.drawable.delete)
                .setPositiveButton(context.getString(R.string.btn_delete), (dialog, which) -> {
                    dialog.dismiss();
                    updateHardwareDetail(idd);
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create();
        alert_delete.show();
    }

    /**
     * Sends the delete request for one record id. responseUI starts as status 0 with the
     * issue_received message, and each response branch overwrites only its message or status. An
     * empty auth token ends early with the token-expiry dialog and sends no request.
     */
    private void updateHardwareDetail(int idd) {

        ProgressDialog pd = new ProgressDialog(ac);

        pd.setMessage(ac.getString(R.string.updating));
        pd.show();
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, ac.getString(R.string.issue_received));

        String auth_token = SharedPreferencesManager.getSharedString(ac, "auth_token");
        if (auth_token.isEmpty()) {
            Utility.dismissProgressDialog(ac, pd);
            Utility.showTokenExpirynDialog(ac, ac, 0);
            return;
        }

        Call<UpdateGenralResponse> responseCall = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v8+json").deleteHardwareDetails(new JustId(idd));
        responseCall.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NotNull Call<com.cyrovia.cyrovia.model.UpdateGenralResponse> call, @NotNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {

                    UpdateGenralResponse response1 = response.body();
                    if (response1 != null) {

                        // Only status 1 counts as success and calls Utility.deleteHardwareDetail.
                        // Any other status shows the server's own message.
                        if (response1.getStatus_code() == 1) {

                            responseUI.setStatus_code(1);
                            responseUI.setMessage(ac.getString(R.string.details_update_success));
                            Utility.deleteHardwareDetail(idd);



                        } else {
                            responseUI.setMessage(response1.getMessage());
                        }

                    } else {
                        responseUI.setMessage(ac.getString(R.string.server_issue));
                    }


                } else {
                    responseUI.setMessage(response.message());
                }

                Utility.dismissProgressDialog(ac, pd);
                Toast.makeText(ac, responseUI.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NotNull retrofit2.Call<com.cyrovia.cyrovia.model.UpdateGenralResponse> call, @NotNull Throwable t) {
                // IOException and JsonSyntaxException both get the connect-to-internet message.
                // Other errors show the throwable's message. No toast is shown on this path.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ac, ac.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ac, t.getMessage());
                }

                Utility.dismissProgressDialog(ac, pd);
            }
        });

    }


    /**
     * Every field is copied under the same clip label, "STB No.", whichever value it holds.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("STB No.", text));
        Toast.makeText(ac, text + " Copied", Toast.LENGTH_LONG).show();
    }

    // Makes each comma-separated value a link that copies it to the clipboard
    private SpannableString getSpannabelString(String number) {
         // Turning ", " into "," keeps each part's position in the displayed string equal to the
         // split offsets. For "A1, B22" this gives "A1,B22", split into ["A1","B22"].
         number = number.replace(", ", ",");


        final String[] numArr = number.split(",");
           SpannableString spannableString=new SpannableString(number);
        int offset = 0;
        for (int i = 0; i < numArr.length; i++) {
            final int pos = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    try {

                        ClipboardManager clipboard = (ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the untrimmed part captured by index. Because split drops
                        // trailing empty strings, "A1," gives only one span.
                        ClipData clip = ClipData.newPlainText("STB No.", numArr[pos]);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ac,numArr[pos]+ " Copied", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }

                @Override
                public void updateDrawState(@NotNull TextPaint ds) {
                    // Draws the link in link_color with no underline.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(ac, R.color.link_color));
                }
            };


            int start = offset;
            // Worked example for "A1,B22": first span [0,2), then offset becomes 0+2+1=3, so the
            // second span is [3,6). The end uses the trimmed length, while offset advances by the
            // raw length plus the comma.
            int end = start + numArr[i].trim().length();
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offset += numArr[i].length() + 1;


        }


        return spannableString;

    }



    @Override
    public int getItemCount() {
        // Returning 1 for an empty list makes room for the placeholder row.
        if (setupBoxNumberList.isEmpty()) {
            return 1;
        } else {
            return setupBoxNumberList.size();
        }
    }


    /**
     * The role and permission checks run once, when each holder is created, not on each bind.
     */
    public static class HomeHolder extends RecyclerView.ViewHolder {

        private final TextView tv_numberValue;
        private final TextView tv_setupboxName, tv_cardNumber;
        private final TextView tv_membershipNumber;

        TextView tv_setupboxNameLabel, tv_setupboxNumberLabel, tv_CardLabel,tv_membershipLabel, tv_delete, tv_edit;

        private final ImageView img_1, img_2, img_3, img_4;

        HomeHolder(View itemView) {
            super(itemView);
            tv_numberValue = itemView.findViewById(R.id.tv_numberValue);
            tv_setupboxName = itemView.findViewById(R.id.tv_setupboxName);
            tv_cardNumber = itemView.findViewById(R.id.tv_cardNumber);
            tv_membershipNumber = itemView.findViewById(R.id.tv_membershipNumber);
            tv_setupboxNameLabel = itemView.findViewById(R.id.tv_setupboxNameLabel);
            tv_setupboxNumberLabel = itemView.findViewById(R.id.tv_setupboxNumberLabel);
            tv_CardLabel = itemView.findViewById(R.id.tv_CardLabel);
            tv_membershipLabel = itemView.findViewById(R.id.tv_membershipLabel);
            tv_delete = itemView.findViewById(R.id.tv_delete);
            tv_edit = itemView.findViewById(R.id.tv_edit);

            img_4 = itemView.findViewById(R.id.img_4);
            img_3 = itemView.findViewById(R.id.img_3);
            img_2 = itemView.findViewById(R.id.img_2);
            img_1 = itemView.findViewById(R.id.img_1);

            // Applies when the user's role is "11", or when the user is an agent whose parent role
            // is "11". The card, number and name labels then switch to the MAC, IP and router
            // strings.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("11") || (SharedPreferencesManager.isRoleAgent() && SharedPreferencesManager.getParentRole().equalsIgnoreCase("11"))) {

                tv_CardLabel.setText(R.string.mACNo);
                tv_setupboxNumberLabel.setText(R.string.iPNo);
                tv_setupboxNameLabel.setText(R.string.router_no);
            }

            // This hides the buttons only at creation time. onBindViewHolder applies the same
            // check again because it sets their visibility on every bind.
            if (SharedPreferencesManager.isRoleAgent() && !SharedPreferencesManager
                    .getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER)){

                tv_edit.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            }

        }
    }


}
