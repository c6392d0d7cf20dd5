/*
 * Declares an empty interface with no members, so implementing it adds no behavior.
 */
package com.vallezo.android.sdk.data.annotation

interface NoProguard
