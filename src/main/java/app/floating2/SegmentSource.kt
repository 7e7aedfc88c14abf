/*
 * Plain constants with no fields or methods.
 */
package app.floating2

/**
 * Where a SegmentFile's bytes come from: a whole input file, a DASH initialization segment, or a
 * DASH media segment.
 */
enum class SegmentSource {
    FILE,
    INITIALIZATION,
    MEDIA
}
