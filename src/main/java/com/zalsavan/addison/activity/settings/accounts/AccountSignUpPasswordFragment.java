/*
 * Reuses the parent sign-up form's view for a password-only step: the name and email fields are
 * hidden but filled from the fragment arguments, and only the password section is shown. The
 * parent's click action runs only after the typed password passes the local rules in
 * isValidPassword; otherwise an error message is shown instead.
 */
package com.zalsavan.addison.activity.settings.accounts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.util.Helper;

public class AccountSignUpPasswordFragment extends AccountsSignUpSignInFragment {

	public static AccountSignUpPasswordFragment newInstance(Bundle args) {
		AccountSignUpPasswordFragment fragment = new AccountSignUpPasswordFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		if (view != null) {
			firstNameTv.setVisibility(View.GONE);
			firstNameTv.setText(getArguments().getString("f_name"));

			lastNameTv.setVisibility(View.GONE);
			lastNameTv.setText(getArguments().getString("l_name"));

			emailTv.setVisibility(View.GONE);
			// The hidden email field holds the value that isValidPassword later checks the
			// password against.
			emailTv.setText(getArguments().getString("email"));

			passwordRequirementsLayout.setVisibility(View.VISIBLE);
			passwordEt.setVisibility(View.VISIBLE);
			passwordContainer.setVisibility(View.VISIBLE);

			//Adds top padding above the password section
			ViewGroup passwordLayout = (ViewGroup) passwordRequirementsLayout.getParent();
			// Only the top padding is replaced, with the dimension resource converted to pixels;
			// the left, right and bottom padding are kept as they are.
			passwordLayout.setPadding(passwordLayout.getPaddingLeft(), (int) getResources().getDimension(R.dimen.ios_xhdpi_50px_to_dp), passwordLayout.getPaddingRight(), passwordLayout.getPaddingBottom());

		}

		return view;
	}

	@Override
	protected void handleClickAction() {
		if (isValidPassword()) {
			super.handleClickAction();
		} else {
			// getContext() is null once the fragment is detached, so the error is silently skipped
			// in that case.
			if (getContext() != null) {
				Helper.showError(getContext(), "Invalid password. Please try again.");
			}
		}
	}

	/**
	 * @return true if the password is valid or false if not
	 */
	private boolean isValidPassword() {
		// The length is measured after trimming, so "  abc   " counts as 3 characters and fails.
		// The later checks use the untrimmed text.
		String password = getEtText(R.id.password);

		boolean isValidPassword = password.trim().length() >= 8;

		if (isValidPassword) {
			// This rejects a password that appears anywhere inside the email, ignoring case. For
			// example, if the email contains "secret123", the password "Secret123" is rejected.
			isValidPassword = !emailTv.getText().toString().toLowerCase().contains(password.toLowerCase());
		}
		//Password must contain more than 1 of the following
		if (isValidPassword) {
			boolean checkUpperCase = password.matches(".*[A-Z]+.*");
			boolean checkNumber = password.matches(".*[0-9]+.*");
			boolean checkSpecial = password.matches(".*[!&^%$#@()/]+.*");

			int tempCounter = (checkUpperCase ? 1 : 0) + (checkNumber ? 1 : 0) + (checkSpecial ? 1 : 0);

			// At least two of the three classes are needed. "abcdefg1" has only a digit, so the
			// count is 1 and it is rejected. "Abcdefg1" has an uppercase letter and a digit, so
			// the count is 2 and it passes.
			isValidPassword = tempCounter > 1;
		}

		return isValidPassword;
	}

}
