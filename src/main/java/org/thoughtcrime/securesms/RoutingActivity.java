package org.thoughtcrime.securesms; public class RoutingActivity extends android.app.Activity {}
