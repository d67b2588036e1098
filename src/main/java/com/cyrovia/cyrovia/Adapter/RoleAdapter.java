/*
 * Offers a fixed choice of two roles as tappable rows and tracks the row picked. Role ids found in
 * AddRoleActivity.existRoleId are greyed out, and clicks on them are ignored. Each holder owns a
 * MyEventWrapper that is told its bound position, and a click updates the selection and redraws
 * the old and new rows. When the adapter is built with isStart set, a click also sends the chosen
 * role id to the server through Retrofit and opens CompleteProfileActivity. Otherwise the host
 * reads the choice later through getCurrentSelectedRole or getRoleId.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.OtpAuthenticator.CompleteProfileActivity;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.UpdateRoleResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.util.RoleHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleViewHolder> {

    /**
     * Serves both as the value getCurrentSelectedRole returns when no row is chosen and as the
     * Toast text.
     */
    public static final String NO_ROLE_SELECTED = "Please! select a role to proceed";
    /**
     * Row positions follow this order; the ids 5 and 11 are what gets sent as the role, turned
     * into strings.
     */
    private static final List<RoleHelper.RoleModel> list = Arrays.asList(
            new RoleHelper.RoleModel(5, R.mipmap.connection_report, R.string.cable),
            new RoleHelper.RoleModel(11, R.mipmap.internet_provider, R.string.internet_provider)
    );
    /**
     * Index into list, -1 while nothing is selected; selectedRoleId holds the matching role id,
     * also -1 at first.
     */
    private int currentSelected = -1;
    private int selectedRoleId = -1;
    private final Context context;
    /**
     * When true, a row click immediately submits the role and moves on to profile completion.
     */
    private final boolean isStart;

    public RoleAdapter(Context context, boolean isStart) {
        this.context = context;
        this.isStart = isStart;
    }

    public String getCurrentSelectedRole() {
        // For example, with the second row selected this returns "11", the id as a string rather
        // than the role's name.
        return currentSelected > -1 ? list.get(currentSelected).getId() + "" : NO_ROLE_SELECTED;
    }

    /**
     * Matches by role id; an unknown id leaves the previous selection in place, and no redraw is
     * triggered here, and selectedRoleId is left unchanged.
     */
    public void setCurrentSelected(int applicantRole) {
        for (int i = 0; i < list.size(); i++) {
            if (applicantRole == list.get(i).getId()) {
                currentSelected = i;
                break;
            }
        }
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets its own listener object, which onBindViewHolder later points at the
        // bound position.
        return new RoleViewHolder(LayoutInflater.from(
            parent.getContext()).inflate(R.layout.item_role, parent, false), new MyEventWrapper());
    }

    @Override
    public void onBindViewHolder(@NonNull final RoleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Must be updated on every bind because holders are reused for different positions.
        holder.myEventWrapper.setPosition(position);

        holder.ivIcon.setImageResource(list.get(position).getDrawable());
        holder.tvRole.setText(list.get(position).getRoleName());
        // Rows for ids in existRoleId get red text on warm grey, and this styling overrides the
        // selected look.
        if (AddRoleActivity.existRoleId.contains(list.get(position).getId())) {
            holder.tvRole.setTextColor(Color.RED);
            holder.main.setBackgroundColor(ContextCompat.getColor(context, R.color.warm_grey));
            holder.tvRole.setBackgroundColor(ContextCompat.getColor(context, R.color.warm_grey));
        } else {
            // The selected row gets white text on the primary colour; the other rows get black on
            // light grey, all on a white container.
            if (currentSelected >= 0 && currentSelected == position) {
                holder.tvRole.setBackgroundColor(ContextCompat.getColor(context, R.color.Primary));
                holder.tvRole.setTextColor(Color.WHITE);
            } else {
                holder.tvRole.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                holder.tvRole.setTextColor(Color.BLACK);
            }
            holder.main.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Fire-and-forget: the map is sent with the keys mobile and role_name, an unsuccessful HTTP
     * response shows its message through CheckConstraint.getbuilder, a network failure is dropped,
     * and an exception while building the call is only logged.
     */
    private void updateRole(String mobile, String roleName) {
        Map<String, String> roleObj = new HashMap<>();
        roleObj.put("mobile", mobile);
        roleObj.put("role_name",roleName);
        try {

            UserListInterface userListInterface = UserListService
                    .createService(UserListInterface.class, "application/x.cyrovia.v8+json");
            userListInterface.updateRoleInNewUser(roleObj).enqueue(new Callback<UpdateRoleResponse>() {
                @Override
                public void onResponse(@NonNull Call<UpdateRoleResponse> call, @NonNull Response<UpdateRoleResponse> response) {
                    if (!response.isSuccessful()) {
                        CheckConstraint.getbuilder(context,response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UpdateRoleResponse> call, @NonNull Throwable t) {
                }
            });

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvRole;
        private final LinearLayout main;
        private final RoleAdapter.MyEventWrapper myEventWrapper;


        RoleViewHolder(View itemView, RoleAdapter.MyEventWrapper myEventWrapper) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvRole = itemView.findViewById(R.id.tv_role);
            main = itemView.findViewById(R.id.main);
            this.myEventWrapper = myEventWrapper;
            itemView.setOnClickListener(myEventWrapper);
        }

    }

    public class MyEventWrapper implements View.OnClickListener {
        int position = 0;

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(!AddRoleActivity.existRoleId.contains(list.get(position).getId())){
                // The old index is kept so that both the previously selected row and the new one
                // are redrawn.
                Integer remove = new Integer(currentSelected);
                selectedRoleId = list.get(position).getId();
                currentSelected = position;
                notifyItemChanged(remove);
                notifyItemChanged(currentSelected);

                // The update is only queued, and CompleteProfileActivity starts right away with
                // the role id, the customer id from LogInActivity.userID and the mobile number as
                // extras, without waiting for the server's answer.
                if(isStart) {
                    if (getCurrentSelectedRole().equalsIgnoreCase(NO_ROLE_SELECTED)) {
                        Toast.makeText(context, NO_ROLE_SELECTED, Toast.LENGTH_LONG).show();
                    } else {

                        updateRole(Utility.MOBILE_NO, getCurrentSelectedRole());
                        Intent intent = new Intent(context, CompleteProfileActivity.class);
                        intent.putExtra("role_name", getCurrentSelectedRole());
                        intent.putExtra(Utility.CUSTOMER_ID, String.valueOf(LogInActivity.userID));
                        intent.putExtra(Utility.MOBILENO, Utility.MOBILE_NO);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 until a row has been clicked.
     */
    public int getRoleId(){
        return selectedRoleId;
    }
}
