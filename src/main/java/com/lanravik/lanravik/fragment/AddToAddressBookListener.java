/*
 * Keeps the form's addToAddressBook flag in step with a yes/no radio group: yes sets it true, no
 * sets it false, and any other checked id, such as -1 when the group is cleared, leaves it
 * unchanged.
 */
package com.lanravik.lanravik.fragment;

import android.widget.RadioGroup;

import com.lanravik.lanravik.R;

class AddToAddressBookListener implements RadioGroup.OnCheckedChangeListener {

    final AddACallContactInfoFragment form;

    AddToAddressBookListener(final AddACallContactInfoFragment form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_button_add_to_address_book_yes) {
            form.addToAddressBook = true;
        } else if (checkedId == R.id.radio_button_add_to_address_book_no) {
            form.addToAddressBook = false;
        }
    }

}
