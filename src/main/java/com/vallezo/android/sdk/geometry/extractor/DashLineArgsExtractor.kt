/*
 * Takes its geometry args from LineArgsExtractor, delegating every call.
 */
package com.vallezo.android.sdk.geometry.extractor

object DashLineArgsExtractor : IGeometryArgsExtractor by LineArgsExtractor
