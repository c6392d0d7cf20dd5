/*
 * Takes its geometry args from CurveArgsExtractor, delegating every call.
 */
package com.vallezo.android.sdk.geometry.extractor

object CurvyArrowArgsExtractor : IGeometryArgsExtractor by CurveArgsExtractor
