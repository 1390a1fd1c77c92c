package calendar

import yo.lib.mp.model.moment.MomentModel

/** The days of the chimney strip, following the moment model's day. */
class DayController(val momentModel: MomentModel)
