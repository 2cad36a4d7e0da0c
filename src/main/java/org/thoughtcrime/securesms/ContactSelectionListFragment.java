package org.thoughtcrime.securesms; public class ContactSelectionListFragment extends androidx.fragment.app.Fragment {}
