/*
 * Holds one account's credentials, subscription details, premium, login and connection flags, and
 * bandwidth figures, and can travel between Android components as a Parcelable. Outside the parcel
 * constructor, every field starts at its Java default and is filled through setters. The two date
 * helpers parse text in a fixed pattern and time zone but keep no result. writeToParcel and the
 * private Parcel constructor must stay in step field for field.
 */
package com.solsalio.lychee.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class RocketVPNUser
        implements Parcelable {

    private String password;
    private String username;
    /**
     * Has a setter and is carried through the parcel, but has no getter.
     */
    private String paymentMethod;
    private String subscriptionType;
    private int subscriptionLength;
    /**
     * Nothing here ties days left to length or checks that either one is non-negative.
     */
    private int subscriptionDaysLeft;
    private String planId;
    private boolean premium;
    private boolean loggedIn;
    private boolean connected;
    /**
     * Bandwidth values are doubles here, but UserManager narrows them to float when it stores
     * them.
     */
    private double usedBandwidth;
    private double totalBandwidth;
    private double minBandwidth;
    /**
     * Pattern and zone are per-instance finals that are not parceled; a recreated object gets them
     * again from these initializers.
     */
    private final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Dates are read as New York local time whatever the device's own zone is.
     */
    private final TimeZone timeZone = TimeZone.getTimeZone("America/New_York");

    public RocketVPNUser() {

    }

    public void setUsername(String username) {
        this.username = username;
    }
    public String getUsername() {
        return this.username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return this.password;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public void setPremium(boolean flag) {
        this.premium = flag;
    }

    public boolean isLoggedIn () {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean flag) {
        this.loggedIn = flag;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean flag) {
        this.connected = flag;
    }

    public double getUsedBandwidth() {
        return this.usedBandwidth;
    }

    public double getMinBandwidth() {
        return minBandwidth;
    }

    public void setUsedBandwidth(double usedBandwidth) {
        this.usedBandwidth = usedBandwidth;
    }

    public double getTotalBandwidth() {
        return this.totalBandwidth;
    }

    public void setTotalBandwidth(double totalBandwidth) {
        this.totalBandwidth = totalBandwidth;
    }

    public void setMinBandwidth(double minBandwidth) {
        this.minBandwidth = minBandwidth;
    }

    // Checks the subscription type; neither result has an effect.
    public void validateSubscriptionType(String subscriptionType) {
        if ("free".equalsIgnoreCase(subscriptionType)) ;
        else if ("paid".equalsIgnoreCase(subscriptionType)) ;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSubscriptionType() {
        return this.subscriptionType;
    }

    public int getSubscriptionLength() {
        return this.subscriptionLength;
    }

    public void setSubscriptionLength(int subscriptionLength) {
        this.subscriptionLength = subscriptionLength;
    }

    public int getSubscriptionDaysLeft() {
        return this.subscriptionDaysLeft;
    }

    public void setSubscriptionDaysLeft(int subscriptionDaysLeft) {
        this.subscriptionDaysLeft = subscriptionDaysLeft;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return this.planId;
    }

    public void parseLoginDate(String parseDate) {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between callers.
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        formatter.setTimeZone(timeZone);

        try {
            // DateFormat.parse needs only a leading match, so trailing text is accepted. A
            // ParseException is caught and dropped, and the parsed Date is not kept.
            formatter.parse(parseDate);
        }
        catch (ParseException ex) {

        }
    }


    public void parseDate(String parseDate) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        formatter.setTimeZone(timeZone);

        try {
            // Parses the same way as parseLoginDate, with the same handling of a ParseException.
            formatter.parse(parseDate);
        }
        catch (ParseException ex) {

        }
    }

    public void setProductList(ArrayList productArrayList) {
        // The product list is not stored.
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them: five strings, three flag bytes,
     * two doubles, two ints, then one double. Changing the order on one side only would shift
     * every later value.
     */
    private RocketVPNUser(Parcel in) {
        password = in.readString();
        username = in.readString();
        subscriptionType = in.readString();
        paymentMethod = in.readString();
        planId = in.readString();
        // Any non-zero byte reads as true, and the writer emits only 1 or 0.
        premium = in.readByte() != 0;
        loggedIn = in.readByte() != 0;
        connected = in.readByte() != 0;
        usedBandwidth = in.readDouble();
        totalBandwidth = in.readDouble();
        subscriptionLength = in.readInt();
        subscriptionDaysLeft = in.readInt();
        minBandwidth = in.readDouble();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(password);
        out.writeString(username);
        out.writeString(subscriptionType);
        out.writeString(paymentMethod);
        out.writeString(planId);
        out.writeByte((byte) (premium ? 1 : 0));
        out.writeByte((byte) (loggedIn ? 1 : 0));
        out.writeByte((byte) (connected ? 1 : 0));
        out.writeDouble(usedBandwidth);
        out.writeDouble(totalBandwidth);
        out.writeInt(subscriptionLength);
        out.writeInt(subscriptionDaysLeft);
        out.writeDouble(minBandwidth);
    }


    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel. newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<RocketVPNUser> CREATOR = new Creator<RocketVPNUser>() {
        @Override
        public RocketVPNUser createFromParcel(Parcel in) {
            return new RocketVPNUser(in);
        }

        @Override
        public RocketVPNUser[] newArray(int size) {
            return new RocketVPNUser[size];
        }
    };
}
