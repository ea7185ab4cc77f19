package app.property2

import app.property.PropertyBase

/** Whether the user is logged in; MainApplication gives it its value provider. */
object LoginStateProperty : PropertyBase<Boolean>("property_login_state")
