package device

/** The device dimensions that the video SDK's view creation carries (ViewCreationMeta); nothing reads them. */
class DeviceDimensions
