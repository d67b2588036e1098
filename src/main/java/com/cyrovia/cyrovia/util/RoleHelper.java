/*
 * Lookups walk a fixed list in order, and getRoleName parses the string id and then uses
 * getRoleModel. Only ids 3 to 9 and 11 to 16 have an entry.
 */
package com.cyrovia.cyrovia.util;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.cyrovia.cyrovia.R;

import java.util.Arrays;
import java.util.List;

/**
 * Name and icon of each role id the server uses.
 */
public class RoleHelper {

    /**
     * Arrays.asList gives a fixed-size list, so no entries can be added or removed at run time.
     * Each entry pairs an id with its icon and its name.
     */
    private static final List<RoleModel> roles = Arrays.asList(
            new RoleModel(3, R.mipmap.copy_report, R.string.newspaper),
            new RoleModel(4, R.mipmap.shop_icon, R.string.shopkeeper),
            new RoleModel(5, R.mipmap.connection_report, R.string.cable),
            new RoleModel(6, R.mipmap.camper_icon, R.string.water_supplier),
            new RoleModel(7, R.mipmap.milkman_icon, R.string.milkman),
            new RoleModel(8, R.mipmap.tiffin_icon, R.string.tiffin),
            new RoleModel(9, R.mipmap.ic_agent, R.string.collection_agent),
            new RoleModel(11, R.mipmap.internet_provider, R.string.internet_provider),
            new RoleModel(12, R.mipmap.profile, R.string.sub_login),
            new RoleModel(13, R.mipmap.ic_gym, R.string.gym),
            new RoleModel(14, R.mipmap.ic_coaching, R.string.coaching_class),
            new RoleModel(15, R.mipmap.renticon, R.string.rentApartmentBill),
            new RoleModel(16, R.mipmap.washerman, R.string.dhobiLaundry)
    );

    /**
     * @return null for a role id not listed above
     */
    public static RoleModel getRoleModel(int roleId) {
        // Linear scan over the 13 entries. The first match wins, so ids must stay unique.
        for (RoleModel role : roles) {
            if (role.getId() == roleId) {
                return role;
            }
        }
        return null;
    }

    /**
     * @return 0 for an unknown or empty role, so getString on the result throws
     */
    @StringRes
    public static int getRoleName(String roleId) {
        try {
            // Example: "7" parses to 7 and gives R.string.milkman. "10" parses but has no entry,
            // so the result is 0.
            RoleModel role = getRoleModel(Integer.parseInt(roleId));
            return role != null ? role.getRoleName() : 0;
        } catch (NumberFormatException e) {
            // Null, empty or non-numeric text ends here, because Integer.parseInt(null) also
            // throws NumberFormatException.
            return 0;
        }
    }

    /**
     * Fixed id, icon and name. getRoleModel returns the shared instance from the static list.
     */
    public static class RoleModel {

        private final int id;
        private final int drawable;
        private final int roleName;

        public RoleModel(int roleId, @DrawableRes int drawable, @StringRes int roleName) {
            this.id = roleId;
            this.drawable = drawable;
            this.roleName = roleName;
        }

        public int getId() {
            return id;
        }

        @DrawableRes
        public int getDrawable() {
            return drawable;
        }

        @StringRes
        public int getRoleName() {
            return roleName;
        }
    }
}
