/*
 * Resolves a shape type name to the object that extracts its GeometryArgs. Both the table keys and
 * the requested name go through lowercase(), so lookup ignores case. Any name not in the table
 * yields EmptyArgsExtractor instead of an error or null.
 */
package com.vallezo.android.sdk.geometry.extractor

object GeometryArgsExtractorFactory {

    /**
     * Keys are written in display form and lowercased once at initialization. Kotlin's lowercase()
     * uses the invariant locale, so keys and lookups stay consistent whatever the device language.
     */
    private val extractors = mapOf(
        "Line".lowercase() to LineArgsExtractor,
        "Curve".lowercase() to CurveArgsExtractor,
        "Arc".lowercase() to ArcArgsExtractor,
        "Parabola".lowercase() to ParabolaArgsExtractor,
        "Dash-Line".lowercase() to DashLineArgsExtractor,
        "Bi-Line".lowercase() to BiLineArgsExtractor,
        "Wave-Line".lowercase() to WaveLineArgsExtractor,
        "Polyline".lowercase() to PolylineArgsExtractor,
        "Polygon".lowercase() to PolygonArgsExtractor,
        "Arrow".lowercase() to ArrowArgsExtractor,
        "Curvy-Arrow".lowercase() to CurvyArrowArgsExtractor,
        "Bi-Arrow".lowercase() to BiArrowArgsExtractor,
        "Bi-Curvy-Arrow".lowercase() to BiCurvyArrowArgsExtractor,
        "Angle".lowercase() to AngleArgsExtractor,
        "Ellipse".lowercase() to EllipseArgsExtractor,
        "Circle".lowercase() to CircleArgsExtractor,
        "Triangle".lowercase() to TriangleArgsExtractor,
        "Right-Triangle".lowercase() to RightTriangleArgsExtractor,
        "Isosceles-Triangle".lowercase() to IsoscelesTriangleArgsExtractor,
        "Regular-Triangle".lowercase() to RegularTriangleArgsExtractor,
        "Rectangle".lowercase() to RectangleArgsExtractor,
        "Square".lowercase() to SquareArgsExtractor,
        "Rhombus".lowercase() to RhombusArgsExtractor,
        "Parallelogram".lowercase() to ParallelogramArgsExtractor,
        "Trapezoid".lowercase() to TrapezoidArgsExtractor,
        "Isosceles-Trapezoid".lowercase() to IsoscelesTrapezoidArgsExtractor,
        "Right-Trapezoid".lowercase() to RightTrapezoidArgsExtractor,
        "Pentagon".lowercase() to PentagonArgsExtractor,
        "Hexagon".lowercase() to HexagonArgsExtractor,
        "Octagon".lowercase() to OctagonArgsExtractor,
        "Pentagram".lowercase() to PentagramArgsExtractor,
        "Asterisk".lowercase() to AsteriskArgsExtractor,
        "Curly-Bracket".lowercase() to CurvyBracketArgsExtractor,
        "Square-Bracket".lowercase() to SquareBracketArgsExtractor,
    )

    fun create(type: String): IGeometryArgsExtractor {
        // E.g. "ELLIPSE" becomes "ellipse" and returns EllipseArgsExtractor, while "Star" has no
        // entry and returns EmptyArgsExtractor, so callers never receive null.
        return extractors[type.lowercase()] ?: EmptyArgsExtractor
    }

}
