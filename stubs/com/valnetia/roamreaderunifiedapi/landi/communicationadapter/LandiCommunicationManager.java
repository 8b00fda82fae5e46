// Stand-in for the RoamReader unified API's LandiCommunicationManager (device SDK, not served): the base manager, no reader attached.
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;

public class LandiCommunicationManager extends BaseCommunicationManager {
}
