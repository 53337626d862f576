package com.dranebex.core.models

/**
 * A business schedule: the hours of each day of the week (1 Monday .. 7 Sunday), in its time zone.
 */
data class KusSchedule(
    val id: String,
    val name: String?,
    val timezone: String,
    val hours: Map<String, List<KusScheduleHours>>,
)

/**
 * Opening hours of one day, as minutes from midnight.
 */
data class KusScheduleHours(val from: Int, val to: Int)
