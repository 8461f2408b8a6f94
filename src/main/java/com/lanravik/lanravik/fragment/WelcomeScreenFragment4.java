package com.lanravik.lanravik.fragment;

/**
 * Page 4 of the welcome tour; it offers the same sign in and sign up as page 2.
 */
public class WelcomeScreenFragment4 extends WelcomeScreen2Fragment {
}
