package com.lanravik.lanravik.adapters;

/**
 * Empty package-private class; declares no fields or methods.
 */
class ReservedSlot {
}
