/*
 * Takes its geometry args from LineArgsExtractor, delegating every call.
 */
package com.vallezo.android.sdk.geometry.extractor

object BiArrowArgsExtractor : IGeometryArgsExtractor by LineArgsExtractor
