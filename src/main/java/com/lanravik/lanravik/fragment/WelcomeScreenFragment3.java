package com.lanravik.lanravik.fragment;

/**
 * Page 3 of the welcome tour; it offers the same sign in and sign up as page 1.
 */
public class WelcomeScreenFragment3 extends WelcomeScreen1Fragment {
}
