/*
 * Stand-in for the obfuscated support-library Fragment, which no registry serves. It extends the
 * framework's android.app.Fragment, whose callbacks call the obfuscated ones that the app's
 * fragments override.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

  /** onCreateView */
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  /** onAttach */
  public void a(Activity activity) {
  }

  /** onCreate */
  public void a(Bundle savedInstanceState) {
  }

  /** onActivityCreated */
  public void d(Bundle savedInstanceState) {
  }

  /** onStart */
  public void d() {
  }

  /** onResume */
  public void f() {
  }

  /** onSaveInstanceState */
  public void e(Bundle outState) {
  }

  /** onDestroy */
  public void u() {
  }

  /** setUserVisibleHint */
  public void c(boolean isVisibleToUser) {
  }

  public void d(boolean hasMenu) {
    setHasOptionsMenu(hasMenu);
  }

  public j j() {
    return (j) getActivity();
  }

  public Resources k() {
    return getResources();
  }

  public View s() {
    return getView();
  }

  public Bundle h() {
    return getArguments();
  }

  public String a(int resId) {
    return getString(resId);
  }

  public n m() {
    return new n(getFragmentManager());
  }

  public boolean o() {
    return isAdded();
  }

  public boolean q() {
    return isVisible();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return a(inflater, container, savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    a(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    d(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    d();
  }

  @Override
  public void onResume() {
    super.onResume();
    f();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    e(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    u();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    c(isVisibleToUser);
  }
}
