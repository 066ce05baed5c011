// Stand-in for the GoPay Android SDK's currency enum: only the currency the app uses.
package cz.gopay.androidapi.v3.model.common;

public enum Currency {
    EUR
}
