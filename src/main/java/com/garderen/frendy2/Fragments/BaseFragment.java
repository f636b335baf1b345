/*
 * Shared base type for the app's fragments; it adds no members.
 */
package com.garderen.frendy2.Fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
}
