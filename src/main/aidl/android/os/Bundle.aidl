// Declares the framework's Bundle for aidl (the framework's own declaration is not installed here).
package android.os;

parcelable Bundle;
