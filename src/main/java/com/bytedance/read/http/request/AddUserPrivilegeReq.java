/*
 * Builds a request body that Gson serializes as privilege_id and amount, with both values fixed at
 * construction.
 */
package com.bytedance.read.http.request;

import com.google.gson.annotations.SerializedName;

public class AddUserPrivilegeReq {

    @SerializedName("privilege_id")
    public final long privilegeId;

    @SerializedName("amount")
    public final int amount;

    public AddUserPrivilegeReq(long privilegeId, int amount) {
        this.privilegeId = privilegeId;
        this.amount = amount;
    }

    /**
     * Prints the two fields in declaration order, for example AddUserPrivilegeReq{privilegeId=5,
     * amount=1}.
     */
    @Override
    public String toString() {
        return "AddUserPrivilegeReq{" +
                "privilegeId=" + privilegeId +
                ", amount=" + amount +
                '}';
    }
}
