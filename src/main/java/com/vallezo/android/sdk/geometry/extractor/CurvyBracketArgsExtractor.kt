/*
 * Takes its geometry args from SquareBracketArgsExtractor, delegating every call.
 */
package com.vallezo.android.sdk.geometry.extractor

object CurvyBracketArgsExtractor : IGeometryArgsExtractor by SquareBracketArgsExtractor
