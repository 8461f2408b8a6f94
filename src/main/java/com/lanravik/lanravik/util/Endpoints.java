/*
 * Builds the server addresses for account, login, support and API calls from one switch,
 * environment: 0 selects the http hosts and any other value selects the https hosts. Fixed-host
 * methods return one constant per environment. The methods that take a Context read a pod host
 * from SharedPreferencesUtilities on each call and append a path, adding a /call-logger-api prefix
 * only when environment is 0. Because environment and logLevel are public static and mutable, a
 * change made anywhere applies to every later call.
 */
package com.lanravik.lanravik.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Holds only static members, so it is used without an instance.
 */
public final class Endpoints {

    /**
     * Log threshold: info logs are written only at Log.VERBOSE or lower.
     */
    public static int logLevel = Log.DEBUG;

    /**
     * 0 picks the http set; 1 and every other value, negatives included, pick the https set, since
     * each method tests only == 0.
     */
    public static int environment = 1;

    /**
     * Computed once when the class loads; with manufacturer "Maker" and model "M1" it reads "Maker
     * M1".
     */
    public static final String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * Returns S for environment 0 and P for anything else, following the same switch as the URLs.
     */
    public static String getAccountTypeCode() {
        if (environment == 0) {
            return "S";
        } else {
            return "P";
        }
    }

    /**
     * The support, reset-password and activation pages use the fixed host's /cgi-bin paths and
     * need no Context.
     */
    public static String getContactSupportUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/contact-support.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/contact-support.pl";
        }
    }

    /**
     * A fresh SharedPreferencesUtilities is created on each call, so a pod saved just before is
     * used at once. With pod host h, environment 0 yields path /call-logger-api/logout on h over
     * http, and any other value yields /logout on h over https.
     */
    public static String getLogoutUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/logout";
        } else {
            return "https://" + spu.getApiPod() + "/logout";
        }
    }

    /**
     * In production the how-to page comes from a different host than the cgi-bin scripts, and its
     * path has no /cgi-bin.
     */
    public static String getHowToUrl() {
        if (environment == 0) {
            return "http://dev.service.example/smartphone/howto/android/index.html";
        } else {
            return "https://www.service.example/smartphone/howto/android/index.html";
        }
    }

    public static String getFetchLookupTablesUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-lookup-tables";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-lookup-tables";
        }
    }

    /**
     * Needs no Context because it reads no stored pod; the host is fixed per environment.
     */
    public static String getLoginUrl() {
        if (environment == 0) {
            return "http://devlogin.service.example/login";
        } else {
            return "https://login.service.example/login";
        }
    }

    /**
     * Even when the preferences hold no pod, this still returns a string; the result depends
     * wholly on what getApiPod yields.
     */
    public static String getSendMessageActionsUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/send-message-actions";
        } else {
            return "https://" + spu.getApiPod() + "/send-message-actions";
        }
    }

    public static String getResetPasswordUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/account/reset-password-request.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/account/reset-password-request.pl";
        }
    }

    public static String getCreateTagUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/create-tag";
        } else {
            return "https://" + spu.getApiPod() + "/create-tag";
        }
    }

    public static String getActivateAccountUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/account/activate.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/account/activate.pl";
        }
    }

    /**
     * The only endpoint here built on getSyncPod rather than getApiPod, so address-book uploads
     * can go to a different host from the other API calls.
     */
    public static String getSendAddressBookUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getSyncPod() + "/call-logger-api/send-address-book";
        } else {
            return "https://" + spu.getSyncPod() + "/send-address-book";
        }
    }

    /**
     * Account-creation scripts sit on the fixed host under /cgi-bin/create-account/ in both
     * environments, not on a pod.
     */
    public static String getCreateExecutiveSelfUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-executive-account-self.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-executive-account-self.pl";
        }
    }

    /**
     * Profile uploads go to the api pod, not the sync pod used for the address book.
     */
    public static String getSendPeopleProfileUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/send-people-profile";
        } else {
            return "https://" + spu.getApiPod() + "/send-people-profile";
        }
    }

    public static String getCreateExecutiveAssistantUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-executive-assistant-account.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-executive-assistant-account.pl";
        }
    }

    public static String getFetchCallLogActionsUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-call-log-actions";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-call-log-actions";
        }
    }

    public static String getCreateAssistantSelfUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-assistant-account-self.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-assistant-account-self.pl";
        }
    }

    /**
     * Sending and fetching call log actions are separate endpoints under the same pod and prefix
     * rules.
     */
    public static String getSendCallLogActionsUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/send-call-log-actions";
        } else {
            return "https://" + spu.getApiPod() + "/send-call-log-actions";
        }
    }

    public static String getCreateAssistantExecutiveUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-assistant-executive-account.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-assistant-executive-account.pl";
        }
    }

    /**
     * Fetching and updating the alarm share the api pod; a pod change between the two calls would
     * send them to different hosts.
     */
    public static String getFetchMessageAlarmUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-message-alarm";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-message-alarm";
        }
    }

    public static String getCreateReceptionistAccountUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-receptionist-account.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-receptionist-account.pl";
        }
    }

    public static String getUpdateMessageAlarmUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/update-message-alarm";
        } else {
            return "https://" + spu.getApiPod() + "/update-message-alarm";
        }
    }

    public static String getCreateReceptionistPersonUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-receptionist-person.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-receptionist-person.pl";
        }
    }

    public static String getFetchMessageActionUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-message-action";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-message-action";
        }
    }

    public static String getCreateTeamCallLogAccountUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-team-call-log-account.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-team-call-log-account.pl";
        }
    }

    /**
     * Fetching available tags and creating a tag share a pod, so both follow any pod change
     * together.
     */
    public static String getFetchAvailableTagUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-available-tag";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-available-tag";
        }
    }

    public static String getCreateTeamMemberUrl() {
        if (environment == 0) {
            return "http://dev.service.example/cgi-bin/create-account/create-team-member.pl";
        } else {
            return "https://webapp.service.example/cgi-bin/create-account/create-team-member.pl";
        }
    }

    /**
     * Each pod-based call reads the pod afresh, so a caller that needs the same URL repeatedly can
     * keep the returned string instead of re-reading preferences.
     */
    public static String getFetchTeamMembersUrl(Context context) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        if (environment == 0) {
            return "http://" + spu.getApiPod() + "/call-logger-api/fetch-team-members";
        } else {
            return "https://" + spu.getApiPod() + "/fetch-team-members";
        }
    }

}
