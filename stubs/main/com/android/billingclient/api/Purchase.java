// Stand-in for Google Play Billing's purchase (com.android.billingclient, Billing Library 1.x),
// which no registry serves. The stand-in never makes one.
package com.android.billingclient.api;

public class Purchase {
}
