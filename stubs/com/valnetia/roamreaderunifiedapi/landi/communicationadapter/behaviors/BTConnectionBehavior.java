// Stand-in for the RoamReader unified API's BTConnectionBehavior (device SDK, not served): a type this project's files hand on.
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors;

public class BTConnectionBehavior {
}
