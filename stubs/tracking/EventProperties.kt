// Stand-in for the analytics SDK's event properties (not served); AttributeEventSender only names the type.
package tracking

class EventProperties
