package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.utils.ResManager
import com.vallezo.android.sdk.geometry.R
import com.vallezo.android.sdk.geometry.utils.GeometryUtils

/**
 * The non-const values are read through ResManager when this object is first used, so resources
 * must be reachable by then. If a lookup throws, the object fails to initialize.
 */
object GeometryConfigurations {
    const val kneePointDeltaDegreeDefault = 15F

    // 1 clean value relative to the minimum point interval
    const val pointCleanMinSize = 10;
    const val pointCleanDefaultPercent = 0.1F

    // angle default mistake range
    const val angleDefaultMistakePercent = 0.1F

    // the default mistake range between line auxiliary line and hinted line
    const val lineDefaultMistakePercent = 0.1F

    // the angle of the corner point of the polyline is relative to the perpendicular line of the connected line segment. Setting a threshold to judge the sharp point of curve
    const val polylineVertexDeltaDegree = 10F

    // path resample spacing
    val pathResampleSpacing = ResManager.getDimension(R.dimen.path_resample_spacing)
    val pathResampleMinSpacing = ResManager.getDimension(R.dimen.path_resample_min_spacing)
    val pathResampleSpacingPercent = ResManager.getFloat(R.fraction.path_resample_spacing_percent)
    val pathResampleMaxSpacingPercent = ResManager.getFloat(R.fraction.path_resample_max_spacing_percent)

    // parallel mistake degree
    val parallelMistakenRad =
        Math.PI.toFloat() * ResManager.getFloat(R.fraction.parallel_mistaken_percent)

    val guidelineExtendLengthForAlign = ResManager.getDimension(R.dimen.guideline_extend_length_for_align)
    val guidelineExtendLengthForParallel = ResManager.getDimension(R.dimen.guideline_extend_length_for_parallel)
    val guidelineStickyDistance = ResManager.getDimension(R.dimen.guideline_sticky_distance)
    val guidelineVelocityTriggerThreshold = ResManager.getDimension(R.dimen.guideline_velocity_trigger_threshold)
    val guidelineAlignThreshold = ResManager.getDimension(R.dimen.guideline_align_threshold)
    val guidelineNearThreshold = ResManager.getDimension(R.dimen.guideline_near_threshold)
    val guidelineParallelDistanceThreshold = ResManager.getFloat(R.fraction.guideline_parallel_distance_threshold)
    val guidelineParallelDegThreshold = ResManager.getFloat(R.fraction.guideline_parallel_deg_threshold)

    // angle degree range
    const val angleDegreeRangeMin = 5f
    const val angleDegreeRangeMax = 175f

    val angleRadiusMaxPercent = ResManager.getFloat(R.fraction.angle_radius_max_percent)
    val angleSingleRadiusMaxPercent = ResManager.getFloat(R.fraction.angle_single_radius_max_percent)
    val angleDefaultRadius = ResManager.getDimension(R.dimen.angle_default_radius)
    val angleDefaultStrokeWidth = ResManager.getFloat(R.fraction.angle_default_stroke_width)
    val angleDefaultTextSize = ResManager.getFloat(R.fraction.angle_default_text_size)

    // right angle correct min/max threshold
    val rightAngleCorrectMinThreshold = ResManager.getFloat(R.fraction.right_angle_correct_min_threshold).toDouble()
    val rightAngleCorrectMaxThreshold = ResManager.getFloat(R.fraction.right_angle_correct_max_threshold).toDouble()

    // triangle straight threshold
    val triangleStraightMinThreshold = ResManager.getDimension(R.dimen.triangle_straight_min_threshold)
    val triangleStraightThresholdPercent = ResManager.getFloat(R.fraction.triangle_straight_threshold_percent)

    // circle oval differ default value
    val circleOvalDifferThreshold = ResManager.getDimension(R.dimen.circle_oval_diff_threshold)
    val circleOvalDifferThresholdPercent = ResManager.getFloat(R.fraction.circle_oval_diff_threshold_percent)

    // oval width height ratio threshold
    val ovalWidthHeightRateThreshold = ResManager.getFloat(R.fraction.oval_width_height_rate_threshold)

    // pentagram inner point distance percent
    val pentagramInnerPointDistancePercent = ResManager.getFloat(R.fraction.pentagram_inner_point_distance_percent)

    // curly bracket justification
    val curlyBracketMaxHeightPercent = ResManager.getFloat(R.fraction.curly_bracket_max_height_percent)
    val turningPointThresholdPercent = ResManager.getFloat(R.fraction.turning_point_threshold_percent)

    // arrow justification
    val minArrowWidthPercent = ResManager.getFloat(R.fraction.min_arrow_width_percent)

    // waveLine factor
    val waveLineExpectationFactor = ResManager.getInteger(R.integer.wave_line_expectation_factor)
    val waveLineDeviationFactor = ResManager.getInteger(R.integer.wave_line_deviation_factor)
    val waveLinePeakFactor = ResManager.getInteger(R.integer.wave_line_peak_factor)
    val waveLineMinTurningPointCount = ResManager.getInteger(R.integer.wave_line_min_turning_point_count)
    val polylineToWaveLineThreshold = ResManager.getInteger(R.integer.polyline_to_wave_line_threshold)

    // polygon knee point min spacing
    val polygonKneePointMinSpacing = ResManager.getDimension(R.dimen.polygon_knee_point_min_spacing)

    // min/max mistakenline distance
    val lineMinMistakenDistance = ResManager.getDimension(R.dimen.line_min_mistaken_distance)
    val lineMaxMistakenDistance = ResManager.getDimension(R.dimen.line_max_mistaken_distance)

    // line point resample spacing
    val linePointResampleSpacing = ResManager.getDimension(R.dimen.line_point_resample_spacing)

    // line mistake degree
    val lineMistakeDegree = ResManager.getFloat(R.fraction.line_mistake_degree)

    // parallel mistake degree
    val parallelDefaultMistakeThreshold: Float = GeometryUtils.degreeToRad(3f)

    // square bracket vertical mistake degree
    val squareBracketVerticalMistakeThreshold: Float = GeometryUtils.degreeToRad(10f)

    // rhombus edge length ratio mistake threshold
    val rhombusEdgeLenRatioMistakeThreshold = ResManager.getFloat(R.fraction.rhombus_edge_len_ratio_mistake_threshold)
}
