/*
 * Names shape kinds as fixed string constants, grouped by family: triangles, quadrilaterals, round
 * shapes, polygons, straight lines, curves and brackets, then single marks such as asterisk, point
 * and angle, and ANY. The values are plain text with hyphens between words, so code that compares
 * or stores a type must use the exact spelling, including case.
 */
package com.vallezo.android.sdk.geometry.data

object GeometryType {

    /**
     * TRIANGLE is the general kind, and the three names after it narrow it to right, isosceles and
     * regular triangles.
     */
    const val TRIANGLE = "Triangle"
    const val TRIANGLE_RIGHT = "Right-Triangle"
    const val TRIANGLE_ISOSCELES = "Isosceles-Triangle"
    const val TRIANGLE_REGULAR = "Regular-Triangle"

    const val RECTANGLE = "Rectangle"
    const val SQUARE = "Square"

    const val PARALLELOGRAM = "Parallelogram"
    const val RHOMBUS = "Rhombus"

    const val TRAPEZOID = "Trapezoid"
    const val TRAPEZOID_ISOSCELES = "Isosceles-Trapezoid"
    const val TRAPEZOID_RIGHT = "Right-Trapezoid"

    const val CIRCLE = "Circle"
    const val ELLIPSE = "Ellipse"
    const val SECTOR = "Sector"

    const val POLYGON = "Polygon"
    const val PENTAGON = "Pentagon"         // 五边形
    const val HEXAGON = "Hexagon"           // 六边形
    const val OCTAGON = "Octagon"           // 八边形
    const val PENTAGRAM = "Pentagram"       // 五角星

    const val LINE = "Line"
    const val BI_LINE = "Bi-Line"
    const val DASH_LINE = "Dash-Line"               //  虚线
    const val POLYLINE = "Polyline"                   // 折线
    const val ARROW = "Arrow"
    const val BI_ARROW = "Bi-Arrow"                 // 双箭头线

    const val CURVE = "Curve"
    const val WAVE_LINE = "Wave-Line"          // 波浪线
    const val ARC = "Arc"                 // 圆弧
    const val PARABOLA = "Parabola"             // 抛物线
    const val ARROW_CURVY = "Curvy-Arrow"
    const val BI_ARROW_CURVY = "Bi-Curvy-Arrow"     // 双箭头曲线

    const val BRACKET_CURLY = "Curly-Bracket"       // 花括号
    const val BRACKET_SQUARE = "Square-Bracket"     // 方括号
    const val BRACKET_ROUND = "Round-Bracket"       // 小括号
    const val BRACKET_ANGLE = "Angle-Bracket"       // 尖括号

    const val ASTERISK = "Asterisk"         // 星号

    const val POINT = "Point"

    const val ANGLE = "Angle"

    /**
     * ANY is an ordinary value like the others, and its text equals no other constant here.
     */
    const val ANY = "Any"
}
