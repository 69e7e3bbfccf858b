/*
 * Groups schedule items into sections, one per distinct track title, and each section holds that
 * track's items in their input order. buildSections makes a new instance for each track, so the
 * instance it is called on only serves as a builder, and callers read the getters on the returned
 * sections.
 */
package br.com.brivavio.mobilesolution.component.schedule;

import br.com.brivavio.mobilesolution.domain.schedule.valueobjects.ScheduleItemVO;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSectionFactory {
	private String trackTitle;
	private List<ScheduleItemVO> schedules;

	/**
	 * Tracks come out in order of first appearance: items on tracks A, B, A give section A with
	 * the first and third items, then section B with the second. An empty input yields null, not
	 * an empty list.
	 */
	public List<ScheduleSectionFactory> buildSections(List<ScheduleItemVO> schedules) {
		List<ScheduleSectionFactory> trackSections = null;
		List<String> tracks = distinctTrack(schedules);
		if (tracks == null) {
			return trackSections;
		}
		for (String track : tracks) {
			ScheduleSectionFactory scheduleSectionFactory = new ScheduleSectionFactory();
			scheduleSectionFactory.trackTitle = track;
			scheduleSectionFactory.schedules = new ArrayList<ScheduleItemVO>();
			scheduleSectionFactory.schedules.addAll(getCitiesByTrack(schedules, track));
			if (trackSections == null) {
				trackSections = new ArrayList<ScheduleSectionFactory>();
			}
			trackSections.add(scheduleSectionFactory);			
		}
		return trackSections;
	}

	/**
	 * Returns null for an empty input, which buildSections passes on as its null result; contains
	 * compares titles with String.equals.
	 */
	private List<String> distinctTrack(List<ScheduleItemVO> schedules) {
		List<String> tracks = null;
		for (ScheduleItemVO schedule : schedules) {
			if (tracks == null) {
				tracks = new ArrayList<String>();
			}
			if (!tracks.contains(schedule.getTrackTitle())) {
				tracks.add(schedule.getTrackTitle());
			}
		}
		return tracks;
	}
	
	/**
	 * Returns the items whose track title equals the given one, in input order; the list is
	 * created on the first item seen, so it is non-null whenever the input has items.
	 */
	private List<ScheduleItemVO> getCitiesByTrack(List<ScheduleItemVO> schedules, String track) {
		List<ScheduleItemVO> distinctTracks = null;
		for (ScheduleItemVO schedule : schedules) {
			if (distinctTracks == null) {
				distinctTracks = new ArrayList<ScheduleItemVO>();
			}
			if (schedule.getTrackTitle().equals(track)) {
				distinctTracks.add(schedule);
			}
		}
		return distinctTracks;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public List<ScheduleItemVO> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<ScheduleItemVO> schedules) {
		this.schedules = schedules;
	}
}
